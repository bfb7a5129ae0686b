/*
 * Static helpers that point Fresco SimpleDraweeViews at network URLs, local files or app
 * resources, some first installing a new hierarchy with a placeholder, failure image, scale type
 * or rounding. Other helpers fetch or prefetch decoded images through the Fresco image pipeline. A
 * null URL becomes an empty string before parsing. Installing a new hierarchy replaces whatever
 * settings the view had; the listener and progressive variants build controllers that reuse the
 * view's old controller. loadBitmapBlocking wraps the asynchronous fetch in a latch to return a
 * copied bitmap synchronously.
 */
package com.dalvavex.video.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.dalvavex.utils.BitmapUtils;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	/**
	 * Shared by setCircleImageUrl and used as the default in setImageWithRounding when no rounding
	 * params are given.
	 */
	private static RoundingParams CIRCLE_PARAMS = new RoundingParams().setRoundAsCircle(true);


	public static void setImageUrl(SimpleDraweeView draweeView, String url) {
		if (url == null) {
			url = "";
		}

		Uri uri = Uri.parse(url);

		draweeView.setImageURI(uri);
	}

	public static void setImageUrlWithScaleType(SimpleDraweeView draweeView, String url, ScalingUtils.ScaleType scaleType) {
		if (url == null) {
			url = "";
		}

		// The placeholder is always stretched with FIT_XY; only the loaded image uses the caller's
		// scale type.
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
				.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
				.setActualImageScaleType(scaleType)
				.build();
		draweeView.setHierarchy(hierarchy);
		draweeView.setImageURI(Uri.parse(url));
	}

	public static void setImageUrlDefault(SimpleDraweeView draweeView, String url) {
		// -1 is not positive, so no failure-image hierarchy is installed and the view keeps its
		// current one.
		setImageFile(draweeView, url, -1);
	}

	public static void setImageFile(SimpleDraweeView draweeView, String url, int defImageSrc) {
		if (url == null || !new File(url).exists()) {
			url = "";
		}

		// Only positive resource ids install a hierarchy; for example 0 or -1 leaves the view's
		// hierarchy untouched.
		if (defImageSrc > 0) {
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
					.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.setFailureImage(AppContextHolder.getContext().getResources().getDrawable(defImageSrc),
							ScalingUtils.ScaleType.FIT_XY)
					.build();
			draweeView.setHierarchy(hierarchy);
		}

		Uri uri = Uri.parse("file://" + url);

		draweeView.setImageURI(uri);
	}

	//图片位于res下
	public static void setResourceImage(SimpleDraweeView draweeView, int resId) {
		Uri uri = Uri.parse("res://com.dalvavex.video/" + resId);
		draweeView.setImageURI(uri);
	}

	public static void setImageUrlWithListener(SimpleDraweeView draweeView, String url, ControllerListener listener) {
		if (url == null) {
			url = "";
		}

		if (Logger2.isDebugEnabled()) {
			// Only in debug builds, reports to Logger2 whether the URL does not end in "gif".
			Logger2.logGifCheck(!url.endsWith("gif"));
		}

		setImageUrlWithHierarchy(draweeView, url, listener, null);
	}


	public static void setResourceDrawable(SimpleDraweeView simpleDraweeView, int resId) {
		// Zero or negative ids are ignored, leaving the view unchanged.
		if (resId > 0) {
			Drawable drawable = NumberParser.getDrawable(AppContextHolder.getContext().getResources(), resId);
			setDrawable(simpleDraweeView, drawable);
		}
	}

	public static void setDrawable(SimpleDraweeView simpleDraweeView, Drawable drawable) {
		if (drawable != null) {
			if (drawable instanceof LayerDrawable) {
				// flatten the LayerDrawable into a single bitmap
				Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
				drawable = new BitmapDrawable(AppContextHolder.getContext().getResources(), bitmap);
			}

			// The drawable is installed only as the placeholder and no URI is set, so the
			// placeholder is what the view shows.
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
					AppContextHolder.getContext().getResources())
					.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.setPlaceholderImage(drawable)
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.build();

			simpleDraweeView.setHierarchy(hierarchy);
		}
	}

	public static void fetchBitmap(String url, BaseBitmapDataSubscriber subscriber) {
		// Both null and empty become "", so Uri.parse is never given null.
		if (TextUtils.isEmpty(url)) {
			url = "";
		}

		Uri uri = Uri.parse(url);
		ImageRequest request = ImageRequest.fromUri(uri);
		fetchImage(request, subscriber);
	}

	public static void fetchImage(ImageRequest request, BaseDataSubscriber subscriber) {
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		// The null caller context is accepted by Fresco; CallerThreadExecutor runs the subscriber
		// callbacks on whichever thread delivers the result.
		DataSource dataSource = imagePipeline.fetchDecodedImage(request, null);
		dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());
	}

	/**
	 * Blocks the calling thread for up to 20 seconds and returns null on failure, timeout or
	 * interrupt.
	 */
	public static Bitmap loadBitmapBlocking(@NonNull String imageUrl) {
		final CountDownLatch latch = new CountDownLatch(1);
		// A one-element array lets the anonymous subscriber hand its result back to this method.
		final Bitmap[] result = {null};
		fetchBitmap(imageUrl, new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				// Fresco's bitmap is valid only during this callback, so a copy is kept for the
				// caller.
				result[0] = BitmapUtils.cloneBitmap(bitmap);
				latch.countDown();
			}

			@Override
			protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
				latch.countDown();
			}
		});

		try {
			// The boolean result is ignored; on timeout result[0] is still null and is returned as
			// is.
			latch.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		}

		return result[0];
	}

	public static void setCircleImageUrl(SimpleDraweeView simpleDraweeView, String url) {
		setImageWithRounding(simpleDraweeView, url, null, CIRCLE_PARAMS);
	}

	public static void setImageWithRounding(SimpleDraweeView simpleDraweeView, String url, Drawable placeholderImage, RoundingParams roundingParams) {
		if (url == null) {
			url = "";
		}

		// A null roundingParams falls back to the circle params; a null placeholder is passed
		// through unchanged.
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
				.setRoundingParams(roundingParams == null ? CIRCLE_PARAMS : roundingParams)
				.setPlaceholderImage(placeholderImage)
				.build();
		simpleDraweeView.setHierarchy(hierarchy);
		simpleDraweeView.setImageURI(Uri.parse(url));
	}

	public static void setImageUrlWithFallbackRes(SimpleDraweeView simpleDraweeView, String url, int fallbackResId, ControllerListener listener) {
		// A positive id is loaded as a drawable and shown as the placeholder; otherwise the view's
		// current hierarchy is kept.
		if (fallbackResId > 0) {
			Drawable drawable = AppContextHolder.getContext().getResources().getDrawable(fallbackResId);
			setImageUrlWithPlaceholderDrawable(simpleDraweeView, url, drawable, listener);
		} else {
			setImageUrlWithListener(simpleDraweeView, url, listener);
		}
	}

	public static void setImageUrlWithPlaceholderDrawable(SimpleDraweeView simpleDraweeView, String url, Drawable drawable, ControllerListener listener) {
		// With a null drawable the view keeps its existing hierarchy.
		if (drawable != null) {
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
					.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.setPlaceholderImage(drawable)
					.build();
			setImageUrlWithHierarchy(simpleDraweeView, url, listener, hierarchy);
		} else {
			setImageUrlWithHierarchy(simpleDraweeView, url, listener, null);
		}
	}

	public static void setProgressiveImageWithPlaceholderRes(SimpleDraweeView draweeView, String lowResUrl, String highResUrl, int placeholderResId, ControllerListener listener) {
		if (placeholderResId > 0) {
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(AppContextHolder.getContext().getResources())
					.setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.setPlaceholderImage(AppContextHolder.getContext().getResources().getDrawable(placeholderResId))
					.build();
			setProgressiveImageWithHierarchy(draweeView, lowResUrl, highResUrl, listener, hierarchy);
		} else {
			setProgressiveImageWithHierarchy(draweeView, lowResUrl, highResUrl, listener, null);
		}
	}

	public static void setImageUrlWithHierarchy(SimpleDraweeView simpleDraweeView, String url, ControllerListener listener, GenericDraweeHierarchy hierarchy) {
		if (url == null) {
			url = "";
		}

		if (Logger2.isDebugEnabled()) {
			Logger2.logGifCheck(!url.endsWith("gif"));
		}

		if (hierarchy != null) {
			simpleDraweeView.setHierarchy(hierarchy);
		}

		Uri uri = Uri.parse(url);

		// Passing the old controller lets Fresco reuse it rather than build every piece again.
		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		PipelineDraweeControllerBuilder newBuilder =
				builder.setControllerListener(listener)
						.setOldController(simpleDraweeView.getController());
		DraweeController controller =  newBuilder.setUri(uri).build();

		simpleDraweeView.setController(controller);
	}

	public static void setProgressiveImageWithHierarchy(SimpleDraweeView simpleDraweeView, String lowResUrl, String highResUrl, ControllerListener listener, GenericDraweeHierarchy hierarchy) {
		if (lowResUrl == null) {
			lowResUrl = "";
		}

		if (highResUrl == null) {
			highResUrl = "";
		}

		if (Logger2.isDebugEnabled()) {
			Logger2.logGifCheck(!lowResUrl.endsWith("gif"));
			Logger2.logGifCheck(!highResUrl.endsWith("gif"));
		}

		if (hierarchy != null) {
			simpleDraweeView.setHierarchy(hierarchy);
		}

		// Fresco shows the low-resolution request until the high-resolution one arrives.
		ImageRequest lowImageRequest = ImageRequest.fromUri(lowResUrl);
		ImageRequest highImageRequest = ImageRequest.fromUri(highResUrl);

		PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
		PipelineDraweeControllerBuilder newBuilder =
				builder.setControllerListener(listener)
						.setOldController(simpleDraweeView.getController());
		DraweeController controller = newBuilder
				.setLowResImageRequest(lowImageRequest)
				.setImageRequest(highImageRequest)
				.build();

		simpleDraweeView.setController(controller);
	}

	public static void prefetchImage(String url) {
		// Null or empty URLs are skipped; otherwise the decoded image goes into the memory bitmap
		// cache without a view.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Uri uri = Uri.parse(url);
		ImageRequest request = ImageRequest.fromUri(uri);
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		imagePipeline.prefetchToBitmapCache(request, null);
	}
}
