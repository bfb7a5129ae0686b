/*
 * Singleton plugin descriptor for the "tools" native library, built on ILiveCloudPlugin.
 * getInstance creates it once. Depending on Stats.isSoLoaded and whether a plugin is installed, it
 * then either marks the bundled library as absent or loads the installed plugin. loadPlugin counts
 * a base-class success as real only when Stats then reports the library loaded, and in that case
 * drains the RunnableManager queue. checkInstallPlugin wraps the caller's callback so that a
 * successful download is followed by loadPlugin before the caller gets onComplete.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

import com.qihoo.livecloud.plugin.ILiveCloudPlugin;

public class QHVCToolsPlugin extends ILiveCloudPlugin {

	private static QHVCToolsPlugin sInstance = null;

	protected QHVCToolsPlugin() {
		super("tools", Stats.getVersion(), "2.0.2.0", 478906L);
	}

	public synchronized static QHVCToolsPlugin getInstance() {
		if (sInstance == null) {
			// sInstance is assigned before the calls below. A nested getInstance on the same
			// thread, such as SoErrorReport.report inside loadPlugin, reenters the synchronized
			// method and gets this object instead of building a second one.
			sInstance = new QHVCToolsPlugin();

			if (!Stats.isSoLoaded()) {
				sInstance.setDefaultPluginInstalled(false);

			} else {
				if (sInstance.isPluginInstalled()) {
					sInstance.loadPlugin();
				}
			}

		}
		return sInstance;
	}

	@Override
	public int loadPlugin() {
		int ret = super.loadPlugin();

		if (ret == 0) {
			if (Stats.isSoLoaded()) {
				RunnableManager.getInstance().runAll();

			} else {
				// 加载了其他渠道插件so，但未加载到so
				Logger.d("LiveCloudPlugin", "tools library load faild when getversion");
				SoErrorReport.report(SoErrorReport.KEY_PLUGIN_TOOLS_LOAD_SO, 11, false, false);
				// A zero from the base class with the library still unloaded becomes 11, the same
				// code sent in the report above.
				ret = 11;
			}
		}

		return ret;
	}

	/**
	 * 检查插件加载，若不存在，则加载
	 * @param context
	 * @param listener 不使用，向父类传入null
	 * @param callback
	 */
	@Override
	public int checkInstallPlugin(Context context, ILiveCloudPlugin.PluginDownloadListener listener,
			final ILiveCloudPlugin.PluginCallback callback) {
		return super.checkInstallPlugin(context, null, new PluginCallback() {
			@Override
			public void onStart(Context context) {
				if (callback != null) {
					callback.onStart(context);
				}
			}

			@Override
			public void onProgress(Context context, int progress) {
				if (callback != null) {
					callback.onProgress(context, progress);
				}
			}

			@Override
			public void onComplete(Context context, boolean automatic, int retcode) {
				if (retcode == 0) {
					// 下载成功，加载插件
					int ret = loadPlugin();
					if (ret == 0) {
						Logger.d("LiveCloudPlugin", "proxy tools library load success");
					} else {
						Logger.e("LiveCloudPlugin", "proxy tools library load failed, ret=" + ret);
					}

				} else {
					// 下载失败
					Logger.e("LiveCloudPlugin", "proxy tools library download failed, ret=" + retcode);
				}

				if (callback != null) {
					callback.onComplete(context, automatic, retcode);
				}
			}

			@Override
			public void onCancel(Context context) {
				if (callback != null) {
					callback.onCancel(context);
				}
			}
		});
	}

	@Override
	public void setDefaultPluginInstalled(boolean installed) {
		if (!installed) {
			LocalSoLoadManager.getInstance().cancelLoadSo("transcore");
		}

		super.setDefaultPluginInstalled(installed);
	}
}
