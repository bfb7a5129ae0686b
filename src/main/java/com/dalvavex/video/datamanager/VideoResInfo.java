/*
 * Holds one video item's metadata. It is filled from a server JSON object by parse, carried
 * between Android components as a Parcelable, and deep-copied by clone. Two Resource variants are
 * kept, one for data networks and one for wifi. The url, size and dimension getters choose between
 * them on every call through NetworkStatus.isDataNetwork, so their answers can change when the
 * network changes. CDN values are returned only while the chosen resource has not expired, and
 * getCacheKey prefers the server's url hash over a locally computed digest. Parcel writing and
 * reading depend on one shared field order.
 */
package com.dalvavex.video.datamanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvavex.net.NetworkStatus;
import com.dalvavex.utils.DigestUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.sdkconfig.UrlBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoResInfo extends DataItem implements Parcelable, Cloneable {

    private static final String TAG = "VideoResInfo";

	public static final int MAX_RETRY_COUNT = 3;
	public static final int DEFAULT_TIMEOUT_MS = 200000;

	/**
	 * Android calls this to rebuild items from a parcel. It goes through the protected
	 * constructor, so the read order there must match writeToParcel.
	 */
	public static final Parcelable.Creator<VideoResInfo> CREATOR = new Parcelable.Creator<VideoResInfo>() {
		@Override
		public VideoResInfo createFromParcel(Parcel in) {
			return new VideoResInfo(in);
		}

		@Override
		public VideoResInfo[] newArray(int size) {
			return new VideoResInfo[size];
		}
	};

	public String videoId;
	public String title;
	public String shortTitle;
	public String description;
	public String coverUrl;
	public String backupCoverUrl;
	public int commentCount;
	public long showTime;
	public String extension;
	public String postfix;
	public long videoTime;
	public int playType = 0;
    public int sourceType = 0;
	public boolean isHd;
	public boolean isTop;
	public String downloadUrl;
	public String playUrl;
	public String shareUrl;
	public String thumbnail;
	public String duration;
	public long playCount;
	public double widthHeightRatio;
	public String wapUrl;
	public long favTime;
	public long publicTime;
	public MediaResInfo author = new MediaResInfo();
    public Resource resource4g = new Resource();
	public Resource resourceWifi = new Resource();
	public String videoFrom;
	public boolean isVertical = false;
	public boolean isLive = false;
	public String tagType;
	/**
	 * ConcurrentHashMap rejects null keys and values, so callers must not put nulls here. This map
	 * is not written to the parcel, but clone copies it.
	 */
	public Map<String, Object> extras = new ConcurrentHashMap<>();
	public Cnts cnts = new Cnts();
	public String channelName;

    public boolean isDirty;
    public boolean isSelected = false;
    /**
     * playPosition, offset and rank start at -1. The parcel carries them as they are, so -1
     * survives a round trip.
     */
    public int playPosition = -1;

	public int offset = -1;
    public int index;
	public int status = -1;
	public String auditRemark = "";
	public boolean isCached;
	public int tsRpPlay;
	public boolean isVisible;
	public String extraInfo;
	public int rank = -1;
	public String pageTitle;
	// url -> digest of that url
	private final HashMap<String, String> nameCache = new HashMap<>();
	public DislikeReasonArray dislikeReasons = new DislikeReasonArray();
	public boolean isAdShown = false;


	public VideoResInfo() {
	}

	/**
	 * Every read must follow the exact sequence of writeToParcel. Inserting or reordering one
	 * field shifts all later reads and corrupts them. Note that isHd and isTop travel as ints,
	 * while isLive, isVertical and isAdShown travel as single bytes.
	 */
	protected VideoResInfo(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        shortTitle = in.readString();
        description = in.readString();
        coverUrl = in.readString();
        backupCoverUrl = in.readString();
		commentCount = in.readInt();
		playType = in.readInt();
        sourceType = in.readInt();
		isHd = in.readInt() == 1;
		isTop = in.readInt() == 1;
        playUrl = in.readString();
		shareUrl = in.readString();
		thumbnail = in.readString();
		duration = in.readString();
        downloadUrl = in.readString();
		playCount = in.readLong();
		widthHeightRatio = in.readDouble();
		wapUrl = in.readString();
		favTime = in.readLong();
		// A null written for any nested object comes back as null here. This is why parse
		// re-creates author when it is null.
		author = in.readParcelable(MediaResInfo.class.getClassLoader());
		resource4g = in.readParcelable(Resource.class.getClassLoader());
		resourceWifi = in.readParcelable(Resource.class.getClassLoader());
		publicTime = in.readLong();
		extension = in.readString();
		playPosition = in.readInt();
		offset = in.readInt();
		postfix = in.readString();
		showTime = in.readLong();
		videoTime = in.readLong();
		tagType = in.readString();
		isLive = in.readByte() != 0;
		status = in.readInt();
		auditRemark = in.readString();
		tsRpPlay = in.readInt();
		extraInfo = in.readString();
		videoFrom = in.readString();
		isVertical = in.readByte() != 0;
		rank = in.readInt();
		dislikeReasons = in.readParcelable(DislikeReasonArray.class.getClassLoader());
		isAdShown = in.readByte() != 0;
		cnts = in.readParcelable(Cnts.class.getClassLoader());
    }

    public String getUrl() {
        return getUrlKey();
    }

	/**
	 * Returns an empty string, without caching, when the url is empty, as it is after the resource
	 * expires. Otherwise the digest is computed once per url under the map's lock. It is
	 * recomputed only if the cached value is empty.
	 */
	public String getUrlDigest() {
		String url = getUrl();
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		synchronized (nameCache) {
			String digest = nameCache.get(url);
			if (TextUtils.isEmpty(digest)) {
				digest = DigestUtil.digest(url);
				nameCache.put(url, digest);
			}
			return digest;
		}
	}

	/**
	 * These getters read the 4g resource when isDataNetwork is true and the wifi resource
	 * otherwise. Unlike getUrlKey, they apply no expiry check.
	 */
	public long getSize() {
		if (NetworkStatus.isDataNetwork()) {
			return resource4g.size;
		}
		return resourceWifi.size;
	}

	public double getResourceRatio() {
		if (NetworkStatus.isDataNetwork()) {
			return resource4g.widthHeightRatio;
		}
		return resourceWifi.widthHeightRatio;
	}

	public String getWidth() {
		if (NetworkStatus.isDataNetwork()) {
			return resource4g.width;
		}
		return resourceWifi.width;
	}

	public String getHeight() {
		if (NetworkStatus.isDataNetwork()) {
			return resource4g.height;
		}
		return resourceWifi.height;
	}

	// the cdn url is only valid until the resource expires
	public String getUrlKey() {
		if (NetworkStatus.isDataNetwork()) {
			if (Math.abs(System.currentTimeMillis() - resource4g.createTime) < resource4g.expire * 1000L) {
				return resource4g.cdnUrl;
			}
			return "";
		}
		if (Math.abs(System.currentTimeMillis() - resourceWifi.createTime) < resourceWifi.expire * 1000L) {
			return resourceWifi.cdnUrl;
		}
		return "";
	}

	/**
	 * The server hash wins when it is non-empty, otherwise the url digest is used. Both checks use
	 * the same expiry rule, so an expired resource gives an empty key.
	 */
	public String getCacheKey() {
		String hash = getCdnUrlHash();
		return TextUtils.isEmpty(hash) ? getUrlDigest() : hash;
	}

	/**
	 * Same network choice and expiry test as getUrlKey, but returns the server-supplied hash.
	 */
	public String getCdnUrlHash() {
		if (NetworkStatus.isDataNetwork()) {
			if (Math.abs(System.currentTimeMillis() - resource4g.createTime) < resource4g.expire * 1000L) {
				return resource4g.cdnUrlHash;
			}
			return "";
		}
		if (Math.abs(System.currentTimeMillis() - resourceWifi.createTime) < resourceWifi.expire * 1000L) {
			return resourceWifi.cdnUrlHash;
		}
		return "";
	}

	/**
	 * These wifi-only getters ignore the current network, so callers can reach the wifi variant
	 * even on a data network.
	 */
	public String getWifiCdnUrlHash() {
		if (Math.abs(System.currentTimeMillis() - resourceWifi.createTime) < resourceWifi.expire * 1000L) {
			return resourceWifi.cdnUrlHash;
		}
		return "";
	}

	public String getWifiCdnUrl() {
		if (Math.abs(System.currentTimeMillis() - resourceWifi.createTime) < resourceWifi.expire * 1000L) {
			return resourceWifi.cdnUrl;
		}
		return "";
	}

	public String getWifiExtension() {
		if (Math.abs(System.currentTimeMillis() - resourceWifi.createTime) < resourceWifi.expire * 1000L) {
			return resourceWifi.extension;
		}
		return "";
	}

	public long getWifiExpire() {
		return resourceWifi.expire;
	}

	public long getWifiCreateTime() {
		return resourceWifi.createTime;
	}

	@Override
	public Object clone() {
		VideoResInfo info = null;
		try {
			info = (VideoResInfo) super.clone();
			info.author = (MediaResInfo) author.clone();
			info.resourceWifi = (Resource) resourceWifi.clone();
			info.resource4g = (Resource) resource4g.clone();
			info.cnts = (Cnts) cnts.clone();
			info.dislikeReasons = (DislikeReasonArray) dislikeReasons.clone();
			// Copies the map entries but not their values, so mutable values stay shared.
			info.extras = new ConcurrentHashMap<>(extras);
		} catch (Exception e) {
			Logger2.e(TAG, "VideoResInfo clone error", e);
		}
		return info;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof VideoResInfo && videoId != null) {
			if (o == this) {
				return true;
			}
			return videoId.equalsIgnoreCase(((VideoResInfo) o).videoId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return videoId != null ? videoId.hashCode() : 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(videoId);
		dest.writeString(title);
		dest.writeString(shortTitle);
		dest.writeString(description);
		dest.writeString(coverUrl);
		dest.writeString(backupCoverUrl);
		dest.writeInt(commentCount);
		dest.writeInt(playType);
		dest.writeInt(sourceType);
		dest.writeInt(isHd ? 1 : 0);
		dest.writeInt(isTop ? 1 : 0);
		dest.writeString(playUrl);
		dest.writeString(shareUrl);
		dest.writeString(thumbnail);
		dest.writeString(duration);
		dest.writeString(downloadUrl);
		dest.writeLong(playCount);
		dest.writeDouble(widthHeightRatio);
		dest.writeString(wapUrl);
		dest.writeLong(favTime);
		dest.writeParcelable(author, flags);
		dest.writeParcelable(resource4g, flags);
		dest.writeParcelable(resourceWifi, flags);
		dest.writeLong(publicTime);
		dest.writeString(extension);
		dest.writeInt(playPosition);
		dest.writeInt(offset);
		dest.writeString(postfix);
		dest.writeLong(showTime);
		dest.writeLong(videoTime);
		dest.writeString(tagType);
		dest.writeByte((byte) (isLive ? 1 : 0));
		dest.writeInt(status);
		dest.writeString(auditRemark);
		dest.writeInt(tsRpPlay);
		dest.writeString(extraInfo);
		dest.writeString(videoFrom);
		dest.writeByte((byte) (isVertical ? 1 : 0));
		dest.writeInt(rank);
		dest.writeParcelable(dislikeReasons, flags);
		dest.writeByte((byte) (isAdShown ? 1 : 0));
		dest.writeParcelable(cnts, flags);
	}

	@Override
	public boolean parse(JSONObject object) {
		if (object == null) {
			return false;
		}
		videoId = object.optString("id");
		title = object.optString("title");
		coverUrl = object.optString("cover");
		backupCoverUrl = object.optString("cover_bak");
		duration = object.optString("durationStr");
		shareUrl = object.optString("shareUrl");
		extension = object.optString("ext");
		postfix = object.optString("postfix");
		// Both urls are built from the id, extension and postfix that were just read, so those
		// assignments must come first.
		playUrl = UrlBuilder.buildDetailUrl(videoId, postfix, null);
		downloadUrl = UrlBuilder.buildPlayUrl(videoId, extension, postfix, "1", null);
		playCount = object.optLong("playCnt");
		description = object.optString("descriptionStr");
		JSONObject coverInfo = object.optJSONObject("coverInfoExt");
		if (coverInfo != null) {
			widthHeightRatio = coverInfo.optDouble("widthHeightRatio", 0.0);
		}
		wapUrl = object.optString("wapurl");
		// Falls back to a detail url built from the id when the server omits wapurl.
		if (TextUtils.isEmpty(wapUrl)) {
			wapUrl = buildWapUrl(videoId);
		}
		JSONObject authorInfo = object.optJSONObject("authorInfo");
		if (author == null) {
			author = new MediaResInfo();
		}
		author.parse(authorInfo);
		JSONObject resources = object.optJSONObject("resources");
		// Without a resources block, both variants parse the same single resource object and end
		// up identical.
		if (resources == null) {
			resourceWifi.parse(object.optJSONObject("resource"));
			resource4g.parse(object.optJSONObject("resource"));
		} else {
			resourceWifi.parse(resources.optJSONObject("wifi"));
			resource4g.parse(resources.optJSONObject("4g"));
		}
		cnts.parse(object.optJSONObject("cnts"));
		// Copied after cnts.parse. If cnts is absent, parse returns false and the count from any
		// earlier parse stays.
		commentCount = cnts.commentCount;
		favTime = object.optLong("favTime");
		publicTime = object.optLong("publicTime");
		showTime = object.optLong("showtime", 0L);
		videoTime = object.optLong("vtime", 0L);
		tagType = object.optString("tagType");
		status = object.optInt("status");
		auditRemark = object.optString("auditRemark");
		tsRpPlay = object.optInt("ts_rp_play");
		videoFrom = object.optString("videoFrom");
		JSONArray array = object.optJSONArray("dislike_reasons");
		// sample dislike reasons for debug builds
		if (array == null && VideoHelper.get().getSetting().Debugmodel) {
			try {
				array = new JSONArray("[\n    {\n        \"caption\": \"\u770b\u8fc7\u4e86\",\n        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":6,\\\"dislike\\\":[\\\"\\\\u770b\\\\u8fc7\\\\u4e86\\\"]}\"\n    },\n    {\n        \"caption\": \"\u5185\u5bb9\u5dee\",\n        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":6,\\\"dislike\\\":[\\\"\\\\u5185\\\\u5bb9\\\\u5dee\\\"]}\"\n    },\n    {\n        \"caption\": \"\u753b\u8d28\u5dee\",\n        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":6,\\\"dislike\\\":[\\\"\\\\u753b\\\\u8d28\\\\u5dee\\\"]}\"\n    },\n    {\n        \"caption\": \"\u4e0d\u559c\u6b22\u4f5c\u8005\",\n        \"postfix\": \"{\\\"vid\\\":\\\"5542634\\\",\\\"type\\\":11,\\\"author\\\":[\\\"1234567890\\\"]}\"\n    }\n]");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (array != null) {
			dislikeReasons.parseReasons(array);
		}
		return true;
	}

	public static String buildWapUrl(String id) {
		// String concatenation turns a null id into the literal text null.
		return "http://video-api.example/video/detail/" + id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * One playable rendition of the video: size, dimensions, CDN url and hash, and a lifetime in
	 * seconds measured from createTime.
	 */
	public static class Resource extends DataItem implements Parcelable, Cloneable {
		public static final Parcelable.Creator<Resource> CREATOR = new Parcelable.Creator<Resource>() {
			@Override
			public Resource createFromParcel(Parcel in) {
				return new Resource(in);
			}

			@Override
			public Resource[] newArray(int size) {
				return new Resource[size];
			}
		};
		public long createTime;
		public String extension;
		public long size;
		public String width;
		public String height;
		public double widthHeightRatio;
		// seconds
		public long expire;
		public String cdnUrl;
		public String cdnUrlHash;

		public Resource() {
			// createTime is set when the object is constructed, not in parse. Expiry therefore
			// counts from construction. A reused instance that is re-parsed keeps its old start
			// time.
			createTime = System.currentTimeMillis();
		}

		protected Resource(Parcel in) {
			extension = in.readString();
			size = in.readLong();
			width = in.readString();
			height = in.readString();
			widthHeightRatio = in.readDouble();
			expire = in.readLong();
			cdnUrl = in.readString();
			// Restores the original createTime rather than the time of unparceling, so expiry
			// keeps counting across process boundaries.
			createTime = in.readLong();
			cdnUrlHash = in.readString();
		}

		@Override
		public boolean parse(JSONObject object) {
			if (object != null) {
				extension = object.optString("extension");
				width = object.optString("width");
				height = object.optString("height");
				size = object.optLong("size");
				// Without a default, optDouble returns NaN when the key is missing, so callers may
				// see NaN rather than 0.
				widthHeightRatio = object.optDouble("widthHeightRatio");
				expire = object.optLong("expire");
				cdnUrl = object.optString("cdn_url");
				cdnUrlHash = object.optString("cdn_url_hash");
				return true;
			}
			return false;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(extension);
			dest.writeLong(size);
			dest.writeString(width);
			dest.writeString(height);
			dest.writeDouble(widthHeightRatio);
			dest.writeLong(expire);
			dest.writeString(cdnUrl);
			dest.writeLong(createTime);
			dest.writeString(cdnUrlHash);
		}

		@Override
		public Object clone() {
			Resource resource;
			try {
				resource = (Resource) super.clone();
			} catch (Exception e) {
				Logger2.e(TAG, "Resource clone error", e);
				resource = null;
			}
			return resource;
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}

	/**
	 * Counters and flags parsed from the item's cnts object.
	 */
	public static class Cnts extends DataItem implements Parcelable, Cloneable {
		public static final Parcelable.Creator<Cnts> CREATOR = new Parcelable.Creator<Cnts>() {
			@Override
			public Cnts createFromParcel(Parcel in) {
				return new Cnts(in);
			}

			@Override
			public Cnts[] newArray(int size) {
				return new Cnts[size];
			}
		};
		public int commentCount;
		public boolean zanClicked;
		public boolean caiClicked;
		public boolean favorClicked;
		public int zanCount;
		public int caiCount;
		public int shareCount;
		public int fansCount;
		public int favorCount;
		public boolean authorsIsWatched;
		public int isFavored;

		public Cnts() {}

		/**
		 * Reads the seven values written by writeToParcel in the same order. commentCount and the
		 * three clicked flags are not read here, so they start at their defaults.
		 */
		protected Cnts(Parcel in) {
			zanCount = in.readInt();
			caiCount = in.readInt();
			shareCount = in.readInt();
			fansCount = in.readInt();
			favorCount = in.readInt();
			authorsIsWatched = in.readByte() != 0;
			isFavored = in.readInt();
		}

		@Override
		public boolean parse(JSONObject object) {
			if (object != null) {
				JSONObject zcData = object.optJSONObject("zcData");
				// zan and cai change only when zcData is present. Otherwise the previous values
				// stay.
				if (zcData != null) {
					zanCount = zcData.optInt("zan");
					caiCount = zcData.optInt("cai");
				}
				shareCount = object.optInt("shareCnt");
				fansCount = object.optInt("fansCnt");
				favorCount = object.optInt("favorCnt");
				commentCount = object.optInt("commentCnt");
				authorsIsWatched = object.optBoolean("authorsIsWatched");
				isFavored = object.optInt("isFavored");
				return true;
			}
			return false;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(zanCount);
			dest.writeInt(caiCount);
			dest.writeInt(shareCount);
			dest.writeInt(fansCount);
			dest.writeInt(favorCount);
			dest.writeByte((byte) (authorsIsWatched ? 1 : 0));
			dest.writeInt(isFavored);
		}

		@Override
		public Object clone() {
			Cnts copy;
			try {
				copy = (Cnts) super.clone();
			} catch (Exception e) {
				Logger2.d(TAG, "cnts clone error", e);
				copy = null;
			}
			return copy;
		}

		@Override
		public int describeContents() {
			return 0;
		}
	}
}
