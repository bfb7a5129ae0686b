/*
 * Collects app analytics events, page durations and session data through one static entry point,
 * doing most work on a shared executor. init prepares configuration on the calling thread, then
 * queues a task that sets up local storage, delivery protocols, the network listener and a flush
 * of stored data. Public calls capture the context and timestamps on the caller thread and queue
 * tasks that build JSON with EventBuilder, save it through Uploader, and call ReportLogger.report
 * when immediate delivery applies. Session timing lives in static fields: a resume writes the
 * start time and page, and a later pause reads them to compute the duration. Failures are caught
 * and logged, and some are queued again as "dcsdk" session events, which sendEvent caps with a
 * counter.
 */
package com.qihoo.quickvideo.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.qihoo.quickvideo.report.concurrent.ThreadPool;
import com.qihoo.quickvideo.report.core.EventBuilder;
import com.qihoo.quickvideo.report.core.ExtraStore;
import com.qihoo.quickvideo.report.core.LocalStore;
import com.qihoo.quickvideo.report.core.NetworkMonitor;
import com.qihoo.quickvideo.report.core.ReportConfig;
import com.qihoo.quickvideo.report.core.ReportLogger;
import com.qihoo.quickvideo.report.core.ReportSender;
import com.qihoo.quickvideo.report.core.SendDateStore;
import com.qihoo.quickvideo.report.core.SessionStore;
import com.qihoo.quickvideo.report.core.TagStore;
import com.qihoo.quickvideo.report.flush.Flusher;
import com.qihoo.quickvideo.report.network.RealtimeSender;
import com.qihoo.quickvideo.report.network.SurvivalService;
import com.qihoo.quickvideo.report.social.SocialUser;
import com.qihoo.quickvideo.report.upload.Uploader;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static, so every caller in the process shares one session, one page slot and one
 * executor.
 */
public class QHStatAgent {
	public static final String VERSION = "2.4.14s";
	public static final String TAG = "QHStatAgent";
	private static boolean enabled = true;
	/**
	 * Wall-clock start in ms of the latest resume. Zero means no resume has been recorded, and the
	 * private onPause then does nothing.
	 */
	private static long sessionStart;
	/**
	 * Page name from the latest resume. The public onPause reports the pause against this page.
	 */
	private static String sessionPage;
	/**
	 * Single slot for onPageStart: a second start before onPageEnd overwrites the first.
	 */
	private static long pageStart;
	private static String pageName;
	/**
	 * Every background task in this class is submitted here, including the init setup task.
	 */
	static ExecutorService executor = ThreadPool.executor;
	/**
	 * Set at the end of init whether or not setup threw, so a failed setup is not run again.
	 */
	private static boolean initialized;
	/**
	 * When false, saveSession still stores the session duration but skips reportPage.
	 */
	private static boolean activityTrack = true;
	/**
	 * Guards the immediate report in the network listener's tryReport against overlapping calls.
	 */
	private static boolean sending;
	/**
	 * Read by the network listener when no last-send date is stored. sendSessionData sets it to
	 * true when it cannot report because the device is offline.
	 */
	private static boolean immediateReport;
	private static boolean debugMode;
	/**
	 * Becomes true on the first lifecycle resume. The pause callback uses it to tell whether
	 * registration happened after the current activity had already resumed.
	 */
	private static boolean activityResumed;
	/**
	 * Once true, the public onResume and onPause calls are ignored, because the lifecycle
	 * callbacks drive sessions instead.
	 */
	private static boolean activityRegistered;
	private static ReportSender sender;
	private static QHStatAgent instance = new QHStatAgent();
	/**
	 * Ensures listenSurvival registers its network callback only once.
	 */
	private static boolean survivalRegistered;
	/**
	 * Held only in memory. getChannel returns null until setChannel has run in this process.
	 */
	private static String channel;
	private static boolean sendFailed;

	private QHStatAgent() {
	}

	/**
	 * 立即上传开关。
	 * @param pImmediate true表示立即上传。
	 */
	public static void setImmediateReport(boolean pImmediate) {
		immediateReport = pImmediate;
	}

	/**
	 * Synchronized and guarded by initialized, so concurrent or repeated calls run setup only
	 * once. It returns before the queued setup task has finished.
	 */
	public static synchronized void init(Context pContext) {
		if (initialized)
			return;
		/**
		 * 初始化应用全局配置
		 */
		Context context = pContext;
		// Falls back to the context passed in if getApplicationContext throws.
		try {
			context = pContext.getApplicationContext();
		} catch (Throwable ex) {
		}
		try {
			/**
			 * 初始化配置文件
			 */
			ReportConfig.init(context);
			/**
			 * 启动线程池处理代码
			 */
			final Context ctx = context;
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					try {
						/**
						 * 初始化本地存储
						 */
						LocalStore.init(ctx);
						RealtimeSender.initProtocols(ctx);
						startListener(ctx);
						ReportConfig.loadConfig(ctx);
						// The stored-data flush at startup is skipped when DebugHelper reports the
						// context as blocked.
						if (!DebugHelper.isBlocked(pContext)) {
							Flusher.flush(ctx);
						}
					} catch (Throwable ex) {
					}
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			// A setup failure is itself queued as a "dcsdk" session event, but only when
			// ReportLogger.isEnabled accepts the config at level 2.
			if (ReportLogger.isEnabled(ReportConfig.getConfig(pContext), 2)) {
				onSessionEvent(pContext, ReportLogger.stackTraceOf(ex), "dcsdk");
			}
			ReportLogger.log(TAG, "", ex);
		}
		initialized = true;
	}

	/**
	 * Registers lifecycle callbacks at most once per process and ignores null. The wall-clock and
	 * elapsed times are taken at registration so a pause can be backdated later.
	 */
	public static void registerActivityCallbacks(Application app) {
		try {
			ReportLogger.log("registerActivity", "init");
			if (app == null) {
				return;
			}
			if (activityRegistered) {
				return;
			}
			activityRegistered = true;
			final long startTime = System.currentTimeMillis();
			final long startElapsed = SystemClock.elapsedRealtime();
			// Registration only happens on API 14 and above. activityRegistered is set before this
			// check, so on older devices the manual onResume and onPause calls are still ignored.
			if (Build.VERSION.SDK_INT >= 14)
				app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					@Override
					public void onActivityCreated(Activity paramActivity,
							Bundle paramBundle) {
					}

					@Override
					public void onActivityDestroyed(Activity paramActivity) {
					}

					@Override
					public void onActivityPaused(Activity paramActivity) {
						try {
							Context ctx = ReportConfig.toAppContext(paramActivity);
							String page = paramActivity.getLocalClassName();
							
							ReportLogger.log("registerActivity", "onActivityPaused:"+page);
							
							// If the first pause comes before any resume callback, the activity
							// resumed before registration. A resume is synthesized at the
							// registration time. Example: registered at 1000 ms and paused at 5000
							// ms gives a session from 1000 to 5000.
							if (!activityResumed) {
								onResumeSession(ctx, page, startTime);
								long endElapsed = SystemClock.elapsedRealtime();
								ReportLogger.log("registerActivity", "是在onResume之后调用的初始化。需要补上onResume("+startTime+"),使用时长为:"+(endElapsed-startElapsed));
							}
							// Closes the session that sessionStart holds, using the current time
							// as its end.
							onPause(ctx, page, System.currentTimeMillis());						
						} catch (Throwable ex) {
							ReportLogger.log(TAG, "onActivityPaused", ex);
						}
					}

					@Override
					public void onActivityResumed(Activity paramActivity) {
						try {
							// Set first, so any later pause knows a real resume was seen, even if
							// the code below throws.
							activityResumed = true;
							String page = paramActivity.getLocalClassName();
							
							ReportLogger.log("registerActivity", "onActivityResumed:"+page);
							
							Context ctx = ReportConfig.toAppContext(paramActivity);
							onResumeSession(ctx, page, System.currentTimeMillis());
						} catch (Throwable ex) {
							ReportLogger.log(TAG, "onActivityResumed", ex);
						}
					}
					@Override
					public void onActivitySaveInstanceState(Activity paramActivity,
							Bundle paramBundle) {
					}
					@Override
					public void onActivityStarted(Activity paramActivity) {
					}
					@Override
					public void onActivityStopped(Activity paramActivity) {
					}
				});
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "registerActivity", ex);
		}
	}
	
	/**
	 * Called from the init task. It registers a callback that tries to report stored data whenever
	 * the network is available or the screen turns on.
	 */
	private static void startListener(final Context paramContext) {
		ReportLogger.log(TAG, "startListener");
		try {
			NetworkMonitor.register(paramContext,
					new NetworkMonitor.NetworkCallback() {
						@Override
						public void onConnectivityChanged(boolean pNetworkIsAvailable,
								int pNetworkClass) {
							
							ReportLogger.log(TAG, "onConnectivityChanged:networkIsAvailable="+pNetworkIsAvailable+",networkClass="+pNetworkClass);
							
							if (pNetworkIsAvailable) { 
								tryReport();
							}
						}

						// Does nothing until a StartDate is stored. Without a LastSendDate, only
						// an enabled immediateReport allows one immediate report, and the sending
						// flag stops overlapping runs. Otherwise it waits one second and sends a
						// non-immediate report, but only if Uploader has nothing pending.
						private void tryReport() {
							boolean hasDate = SendDateStore.hasDate(paramContext,
									SendDateStore.Key.StartDate.name());
							if (!hasDate)
								return;
							hasDate = SendDateStore.hasDate(paramContext,
									SendDateStore.Key.LastSendDate.name());
							if (!hasDate)
							{
								if ( !QHStatAgent.immediateReport ) return;
								
								ReportLogger.log(TAG, "立即上报");
								if (sending) {
									return;
								}
								sending = true;
								ReportLogger.report(paramContext, true);
								sending = false;
								return;
							}
							try { 
								// An interrupt or any other error during the wait or the check
								// just skips this report.
								Thread.sleep(1000L);
								if (!Uploader.hasPending(paramContext)) {
									ReportLogger.log(TAG, "has data, starting...");
									ReportLogger.report(paramContext, false);
								}
							} catch (Throwable ex) {
							}
						}
						@Override
						public void onScreenOn(boolean pNetworkIsAvailable,
								int pNetworkClass) {
							ReportLogger.log(TAG, "onScreenOn:networkIsAvailable="+pNetworkIsAvailable+",networkClass="+pNetworkClass);
							if (pNetworkIsAvailable) {
								tryReport();
							}
						}
						@Override
						public void onStateChanged(boolean pIsAvailable,
								int pNetworkName) {
						}
					});
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "startListener", ex);
		}
	}


	/**
	 * Starts SurvivalService with an explicit intent for the given context.
	 */
	protected static void startSurvivalService(Context pContext) {
		pContext.startService(new Intent(pContext, SurvivalService.class));
	}

	public static QHStatAgent getInstance() {
		return instance;
	}

	/**
	 * Runs init synchronously, then queues the ReportSender send on the executor with the
	 * application context.
	 */
	public static void startSender(Context pContext) {
		try {
			init(pContext);
			final Context appContext = ReportConfig.toAppContext(pContext);
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					sender = ReportSender.getInstance();
					sender.send(appContext);
				}
			};
			Thread th = new Thread(task);
			executor.execute(th);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onError", ex);
		}
	}

	public static void onSessionEvent(Context pContext, String pSessionMessage) {
		onSessionEvent(pContext, pSessionMessage, null);
	}

	/**
	 * The context is converted on the caller thread. Building and saving happen later in sendEvent
	 * on the executor.
	 */
	public static void onSessionEvent(final Context pContext,
			final String pSessionMessage,
			final String pMessageClassify
	) {
		try {
			final Context appContext = ReportConfig.toAppContext(pContext);
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					try {
						sendEvent(appContext, pSessionMessage, pMessageClassify);
					} catch (Throwable ex) {
						ReportLogger.log(TAG, "", ex);
					}
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onError", ex);
		}
	}

	/**
	 * Messages classified "dcsdk", compared case-insensitively, are limited through
	 * ReportConfig.dcsdkCount. With counts 0, 1 and 2 the message passes and the count rises to 3,
	 * after which further ones are dropped. Each event is saved under the current session id and
	 * sent at once only in debug mode while online.
	 */
	private static void sendEvent(Context pContext, String pSessionMessage,
			String pMessageClassify) {
		init(pContext);
		if (pMessageClassify != null
				&& pMessageClassify.equalsIgnoreCase("dcsdk")) {
			if (ReportConfig.dcsdkCount >= 3) {
				return;
			} else {
				ReportConfig.dcsdkCount++;
			}
		}
		JSONObject session = EventBuilder.build(pSessionMessage, pContext,
				pMessageClassify);
		ReportLogger.log(TAG, session.toString());
		Context appContext = ReportConfig.toAppContext(pContext);
		Uploader.save(appContext,
				SessionStore.getSessionId(appContext),
				session, true);
		if (DebugHelper.isDebugEnabled(appContext) && ReportLogger.isOnline(appContext)) {
			ReportLogger.report(pContext, true);
		}
	}
	/**
	 * Init runs on the caller thread if needed. The queued task drops the event when filter 17 is
	 * disabled, and otherwise saves it with the "social" label.
	 */
	public static void onSocialEvent(Context pContext, final SocialUser pSocialUser) {
		final Context appContext = ReportConfig.toAppContext(pContext);
		if (!initialized) {
			init(pContext);
		}
		Task task = new Task() {
			@Override
			public void perform() throws Throwable {
				try {
					if (!ReportConfig.getFilter(appContext).isEnabled(17)) {
						return;
					}
					JSONObject event = EventBuilder
							.build(pSocialUser);
					Uploader.save(appContext, event,
							"social");
					if ((DebugHelper.isDebugEnabled(appContext))
							&& (ReportLogger.isOnline(appContext))) {
						try {
							ReportLogger.report(appContext, true);
						} catch (Throwable ex) {
							ReportLogger.log(TAG,
									"fail to post socialEventContent");
						}
					}
				} catch (Throwable ex) {
					// Failures are queued as a "dcsdk" session event when level 2 is enabled, so
					// they also pass through sendEvent's counter.
					if (ReportLogger
							.isEnabled(
									ReportConfig.getConfig(appContext),
									2))
						onSessionEvent(appContext,
								ReportLogger.stackTraceOf(ex),
								"dcsdk");
					ReportLogger.log(TAG,
							"Exception occurred in onSocialEvent()",
							ex);
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * Every onEvent overload ends in logEvent. Omitted arguments default to value 1, level L5,
	 * plan A, and no sub-id, extra or A/B tag.
	 */
	public static void onEvent(Context pContext, String pName) {
		try {
			logEvent(pContext, pName, null, null, 1, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pName, int pVal) {
		try {
			logEvent(pContext, pName, null, null, pVal, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pName, String pSubName,
			int pVal) {
		try {
			logEvent(pContext, pName, pSubName, null, pVal, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pName, String pSubName,
			int pVal, DataUploadLevel pLevel, SamplingPlan pPlan) {
		try {
			logEvent(pContext, pName, pSubName, null, pVal, pLevel, pPlan, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pId,
			HashMap<String, String> pProps) {
		try {
			logEvent(pContext, pId, null, pProps, 1, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pId,
			HashMap<String, String> pProps, int pVal) {
		try {
			logEvent(pContext, pId, null, pProps, pVal, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pId,
			HashMap<String, String> pProps, int pVal, DataUploadLevel pLevel,
			SamplingPlan pPlan) {
		try {
			logEvent(pContext, pId, null, pProps, pVal, pLevel, pPlan, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	public static void onEvent(Context pContext, String pId,
			HashMap<String, String> pProps, int pVal, DataUploadLevel pLevel,
			SamplingPlan pPlan, String pExtra, AbTestTag pAb) {
		try {
			logEvent(pContext, pId, null, pProps, pVal, pLevel, pPlan, pExtra, pAb);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	/**
	 * Follows the same path as onEvent, with the label passed in the sub-id slot.
	 */
	public static void onStatusEvent(Context pContext, String pName, int pVal) {
		try {
			logEvent(pContext, pName, null, null, pVal, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onStatusEvent", ex);
		}
	}

	public static void onStatusEvent(Context pContext, String pName,
			String pLabel, int pVal) {
		try {
			logEvent(pContext, pName, pLabel, null, pVal, DataUploadLevel.L5,
					SamplingPlan.A, null, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onStatusEvent", ex);
		}
	}

	public static void onStatusEvent(Context pContext, String pName,
			String pLabel, int pVal, SamplingPlan pPlan, String pExtra,
			AbTestTag pAb) {
		try {
			logEvent(pContext, pName, pLabel, null, pVal, DataUploadLevel.L5, pPlan, pExtra,
					pAb);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onStatusEvent", ex);
		}
	}

	public static void onPushEvent(Context pContext, String pId, long pType) {
		try {
			onPushEvent(pContext, pId, pType, null);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPushEvent", ex);
		}
	}

	/**
	 * Fields and the timestamp are captured on the caller thread, so the event time is the call
	 * time, not the time the task runs. A null message is stored as a null label, which HashMap
	 * accepts.
	 */
	public static void onPushEvent(Context pContext, String pId, long pType,
			String pMsg) {
		try {
			/**
			 * 初始化应用全局配置
			 */
			final Context appContext = ReportConfig.toAppContext(pContext);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", pId);
			params.put("type", String.valueOf(pType));
			params.put("label", pMsg);
			final long time = System.currentTimeMillis();
			/**
			 * 启动线程池处理代码
			 */
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					try {
						/**
						 * 初始化本地存储
						 */
						if (!Uploader.isInitialized()) {
							Uploader.initialize(appContext);
						}

						if (!RealtimeSender.hasProtocols()) {
							RealtimeSender.initProtocols(appContext);
						}

						// Push events are dropped entirely when filter 16 is disabled.
						if (!ReportConfig.getFilter(appContext).isEnabled(
								16)) {
							return;
						}
						JSONObject event = EventBuilder.build(appContext,
								"__DC_PUSH__", null, params, 1, null, null, time);
						// When debug helpers are off or blocked, the event is only stored locally
						// at level L5. Otherwise a realtime send is tried first.
						if (DebugHelper.isOff()
								|| DebugHelper.isBlocked(appContext)) {
							Uploader.save(appContext, event, false,
									DataUploadLevel.L5);
						} else {

							// The push type is narrowed: 1 or 3 become 1, and anything else
							// becomes 0. Example: a pType of 2 gives 0, so upload adds no "type"
							// field.
							boolean success = upload(appContext, "event",
									event, null, (pType==1||pType==3)?1:0);
							// A failed realtime send falls back to local storage unless
							// DebugHelper.isBlocked(2) is true, in which case the event is
							// discarded.
							if (!success
									&& !DebugHelper
											.isBlocked(2)) {
								ReportLogger.log(TAG,
										"发送失败，加入本地缓存");
								Uploader.save(appContext, event, false,
										DataUploadLevel.L5);
							}
						}
					} catch (Throwable th) {
						if (ReportLogger.isEnabled(
								ReportConfig.getConfig(appContext),
								2)) {
							onSessionEvent(appContext,
									ReportLogger.stackTraceOf(th), "dcsdk");
						}
						ReportLogger.log(TAG, "", th);
					}
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPushEvent", ex);
		}

	}

	/**
	 * 发送推送信息
	 */
	private static boolean upload(Context pContext, String pDataType,
			JSONObject pData, String pKey, long pType) {
		try {
			JSONObject event = new JSONObject();

			try {
				JSONArray array = new JSONArray();
				array.put(pData);
				if (pKey == null) {
					event.put(pDataType, array);
				} else {
					JSONObject temp = new JSONObject();
					temp.put(pKey, array);
					event.put(pDataType, temp);
				}
				if (pType > 0) {
					event.put("type", pType);
				}
			} catch (Throwable ex) {
				ReportLogger.log(TAG, "", ex);
			}

			ReportLogger.log(TAG, event.toString());
			
			Flusher.flush(pContext);
			
			return RealtimeSender.sendRealtime(pContext, event);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "upload", ex);
			
			return false;
		}
	}

	/**
	 * Packs the download fields into string properties and logs them as "__DC_DOWN__" with value
	 * 1. Null fields stay as null map values.
	 */
	public static void onDownEvent(Context context, String id, long type,
			String fm, String pos, String at, String rid, String label,
			DataUploadLevel level, SamplingPlan p) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("si", id);
			params.put("type", String.valueOf(type));
			params.put("fm", fm);
			params.put("pos", pos);
			params.put("at", at);
			params.put("rid", rid);
			params.put("label", label);
			onEvent(context, "__DC_DOWN__", params, 1, level, p);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onDownEvent", ex);
		}
	}

	/**
	 * Hands the event to ThreadPool.sendEvent and swallows any exception, so callers never see a
	 * failure.
	 */
	private static void logEvent(Context context, String pId, String pSubId,
			HashMap<String, String> pProps, int pVal, DataUploadLevel pLevel,
			SamplingPlan p, String pExtra, AbTestTag pAb) {
		try {
			ThreadPool.sendEvent(context, pId, pSubId, pProps, pVal, pLevel,
					p, pExtra, pAb);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onEvent", ex);
		}
	}

	/**
	 * Only used without lifecycle callbacks. It closes the session against the page recorded by
	 * the last resume.
	 */
	public static void onPause(Context pContext) {
		if (!activityRegistered) {
			onPause(ReportConfig.toAppContext(pContext), sessionPage, System.currentTimeMillis());
		}
	}
	/**
	 * sessionStart is copied before queuing, so a resume that overwrites it later cannot change
	 * this session's start. The session end is stored before the duration is saved.
	 */
	private static void onPause(final Context pContext,
			final String pPage,
			final long pEnd
	) {
		try {
			if (sessionStart <= 0L) { // 检查是否得到session开始时间
				if (isDebugMode()) {
					Log.w(TAG, "start is 0");
				}
				return;
			}
			final long temp = sessionStart; // 此处是为了在runnable中访问start
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					try {
						SessionStore.setSessionEnd(pContext, pEnd);
						saveSession(pContext, pPage, temp, pEnd);
					} catch (Throwable ex) {
						if (ReportLogger.isEnabled(ReportConfig.getConfig(pContext),
								2)) {
							onSessionEvent(pContext, ReportLogger.stackTraceOf(ex),
									"dcsdk");
						}
					}
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPause", ex);
		}
	}

	/**
	 * The stored duration is end minus start. Example: start 10000 and end 25000 give 15000 ms.
	 * Page reporting also requires activityTrack.
	 */
	private static void saveSession(Context pContext, String pPage, long start,
			long end) {
		if (!initialized) {
			init(pContext);
		}
		SessionStore.saveDuration(pContext, pPage, end - start,
				end); // 记录session时长
		if (activityTrack) {
			reportPage(pContext, pPage, start, end, null, null, AbTestTag.A);
		}
	}

	/**
	 * Without lifecycle callbacks, the page name comes from ReportLogger.getSessionName.
	 */
	public static void onResume(Context pContext) {
		try {
			if (!activityRegistered) {
				onResumeSession(ReportConfig.toAppContext(pContext),
						ReportLogger.getSessionName(pContext),
						System.currentTimeMillis());
			}
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onResume", ex);
		}
	}

	public static void onResume(Context pContext, final String pPage) {
		try {
			if (!activityRegistered) {
				onResumeSession(ReportConfig.toAppContext(pContext), pPage,
						System.currentTimeMillis());
			}
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onResume", ex);
		}
	}

	/**
	 * sessionStart and sessionPage are written on the caller thread, so a pause right after a
	 * resume already sees them. The session check then runs on the executor.
	 */
	private static void onResumeSession(final Context pContext,
			final String pPage,
			final long pStart
	) {
		try {
			long start = pStart;
			sessionStart = start;
			
			sessionPage = pPage;
			
			ReportLogger.log("Session", "onResume------->"+sessionPage);			
			
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					try {
						postOnResume(pContext, pStart);
					} catch (Throwable ex) {
						if (ReportLogger.isEnabled(ReportConfig.getConfig(pContext),
								2)) {
							onSessionEvent(pContext, ReportLogger.stackTraceOf(ex),
									"dcsdk");
						}
					}
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "", ex);
		}
	}

	
	/**
	 * When checkSession returns true, the session data is sent as finished. A null result throws
	 * on unboxing and is caught and logged.
	 */
	private static void postOnResume(Context paramContext, long pStart) {
		try {
			init(paramContext);
			Boolean over = SessionStore.checkSession(paramContext, pStart);
			if (over) {
				sendSessionData(paramContext, over);
			}
		} catch (Throwable th) {
			
			ReportLogger.log(TAG, "postonResume", th);
		}
	}
	
	
	/**
	 * 大前端页面启动时间 
	 * @param pContext
	 * @param pPage
	 */
	public static void onPageStart(Context pContext, String pPage) {
		try {
			if (!initialized) {
				init(pContext);
			}
			pageStart = System.currentTimeMillis();
			pageName = pPage;
			ReportLogger.log("Page", "Start:"+pageName+","+pageStart);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPageStart", ex);
		}
	}

	/**
	 * 大前端页面加载完毕的时间
	 * @param pContext
	 * @param pPage
	 */
	public static void onPageEnd(Context pContext, String pPage) {
		try {
			onPageEnd(pContext, pPage, null, null, AbTestTag.A);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPageEnd", ex);
		}
	}

	public static void onPageEnd(Context pContext, String pPage, String pLabel) {
		try {
			onPageEnd(pContext, pPage, pLabel, null, AbTestTag.A);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPageEnd", ex);
		}
	}

	/**
	 * Both ends use the slot written by onPageStart. If the ending page differs
	 * (case-insensitively) from the started one, both are reported with the same times. Example:
	 * start "A" at 1000 and end "B" at 3000 report A and B, each lasting 2000 ms. A null pPage
	 * throws and is only logged.
	 */
	public static void onPageEnd(Context pContext, String pPage, String pLabel,
			String pExtra, AbTestTag pAb) {
		try {
			
			long end = System.currentTimeMillis();
			
			String name = pageName;
			long start = pageStart;
			
			ReportLogger.log("Page", "End:"+pPage+","+end+",startId="+name);
			
			if (!pPage.equalsIgnoreCase(name)) {
				reportPage(ReportConfig.toAppContext(pContext), name, start, end,
						pLabel, pExtra, pAb);
			}
			reportPage(ReportConfig.toAppContext(pContext), pPage, start, end,
					pLabel, pExtra, pAb);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "onPageEnd", ex);
		}
	}

	/**
	 * Drops the record unless filter 11 is enabled and shouldReport accepts "activity". The upload
	 * level is read from ExtraStore key "DataUploadLevelPage", defaulting to L5. A stored name
	 * that is not a DataUploadLevel constant makes Enum.valueOf throw, which is then reported as a
	 * "dcsdk" event.
	 */
	private static void reportPage(final Context context, final String pPage,
			final long start, final long end, final String pLabel,
			final String pExtra, final AbTestTag pAb) {
		Task task = new Task() {
			@Override
			public void perform() throws Throwable {
				try {
					if (!initialized) {
						init(context);
					}
					long duration = end - start;
					if ((ReportConfig.getFilter(context).isEnabled(11))
							&& (ReportConfig.shouldReport(
									context, "activity"))) {
						String levelString = ExtraStore.get(
								context,
								"DataUploadLevel" + DataType.Page.name(),
								DataUploadLevel.L5.name());
						JSONObject activity = EventBuilder
								.build(pPage, start, end, duration, pLabel,
										null, 0L, pExtra, pAb);
						ReportLogger.log(TAG, activity.toString());
						Uploader.save(context,
								SessionStore.getSessionId(context),
								activity, Enum.valueOf(
										DataUploadLevel.class,
										levelString));
						if ((DebugHelper.isDebugEnabled(context))
								&& (ReportLogger.isOnline(context))) {
							ReportLogger.log("activityInfo",
									activity.toString());
							ReportLogger.report(context, true);
						}
					} else {
						ReportLogger.log(
								TAG,
								"ActivityFlag:"
										+ ReportConfig.getFilter(context).isEnabled(11)
										+ ",shouldReport:"
										+ ReportConfig
												.shouldReport(
														context, "activity"));
					}
				} catch (Throwable th) {
					if (ReportLogger.isEnabled(ReportConfig.getConfig(context),
							2)) {
						onSessionEvent(context, ReportLogger.stackTraceOf(th),
								"dcsdk");
					}
					ReportLogger.log(TAG, "", th);
				}
			}
		};
		executor.execute(task);
	}

	/**
	 * Saves the tag data with type 3 when the session is over and 0 otherwise. When online it
	 * reports at once. When offline it turns on immediateReport, which the network listener uses
	 * only while no LastSendDate is stored.
	 */
	private static void sendSessionData(Context context, Boolean over) {
		JSONObject session = TagStore.buildData(context,
				ReportLogger.getAppKey(context), false);
		ReportLogger.log(TAG, session.toString());
		Uploader.save(context, session, over ? 3L : 0L,
				DataUploadLevel.L5);
		if (ReportLogger.isOnline(context)) {
			ReportLogger.report(context, over);
		} else {
			ReportLogger.log("clientData", session.toString());
			setImmediateReport(true);
		}
	}

	/**
	 * 立即上报消息
	 * 
	 * @param pContext
	 */
	public static void uploadNow(Context pContext) {
		// Init runs synchronously before the upload is started.
		try {
			init(pContext);
			ReportLogger.uploadNow(pContext, true);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "upload", ex);
		}
	}

	/**
	 * Only modes 0 and 1 are accepted, and any other value is ignored. Switching from 0 to 1
	 * triggers a report and switching from 1 to 0 resets the policy. The mode is then stored as a
	 * Long under "local_report_policy".
	 */
	@SuppressLint("InlinedApi")
	public static void setDefaultReportPolicy(Context context, int pMode) {
		try {
			init(context);
			context = ReportConfig.toAppContext(context);
			ReportLogger.log("reportType", "" + pMode);
			if (pMode == 0 || pMode == 1) {
				if (pMode == 1 && ReportLogger.getReportPolicy(context) == 0) {
					ReportLogger.report(context, false);
				} else if (pMode == 0 && ReportLogger.getReportPolicy(context) == 1) {
					ReportLogger.resetPolicy(context);
				}
				LocalStore.put(context, "local_report_policy",
						(Object) Long.valueOf(pMode));
			}
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "setDefaultReportPolicy", ex);
		}
	}

	/**
	 * Set by the sender after each stored package it tried: true when the upload failed.
	 */
	public static void setSendFailed(boolean pFailed) {
		sendFailed = pFailed;
	}

	public static void setDebugMode(boolean pFlag) {
		debugMode = pFlag;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	/**
	 * Stores the tags under "tag" in both ExtraStore and the tag data, on the executor.
	 */
	public static void setTags(Context pContext, final String pTags) {
		try {
			final Context appContext = ReportConfig.toAppContext(pContext);
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					ExtraStore.put(appContext, "tag", pTags);
					TagStore.setTag(appContext,
							ReportLogger.getAppKey(appContext),
							"tag", pTags);
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "setTags", ex);
		}
	}
	
	
	/**
	 * Ten fixed slots for custom tags passed to setExtraTag.
	 */
	public enum  ExtraTagIndex
	{
		i1,i2,i3,i4,i5,i6,i7,i8,i9,i10
	}

	/**
	 * <p>
	 * 设置可以任意定义的标签数据。
	 * <p>
	 * 
	 * @param pContext
	 *            调用者当前上下文
	 * @param pValue
	 *            自定义标签
	 */
	public static void setExtraTag(Context pContext, final String pValue,
			final ExtraTagIndex pIndex) {
		// A null context is rejected with a warning before any work is queued.
		try {
			if (pContext == null)
			{
				ReportLogger.warn(TAG, "参数context为空值，请传入非空值");
				return ;
			}
			final Context appContext = ReportConfig.toAppContext(pContext);
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					ExtraStore.put(appContext,
							pValue,
							pIndex
							);
					TagStore.setTag(appContext,
							pValue,
							pIndex, null);
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "setExtraTag", ex);
		}
	}

	/**
	 * <p>
	 * 设置统计注册用户号。
	 * <p>
	 * 
	 * @param pContext
	 *            调用者当前上下文
	 * @param pUid
	 *            注册用户号
	 */
	public static void setUserId(Context pContext, final String pUid) {
		try {
			final Context appContext = ReportConfig.toAppContext(pContext);
			Task task = new Task() {
				@Override
				public void perform() throws Throwable {
					ExtraStore.put(appContext, "uid", pUid);
					TagStore.setTag(appContext,
							ReportLogger.getAppKey(appContext), "u", pUid);
				}
			};
			executor.execute(task);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "setUserId", ex);
		}
	}
	
	/**
	 * Unlike the other setters, the tag is written on the calling thread. The in-memory value is
	 * set before that write, so it remains set even if the write throws.
	 */
	public static void setChannel(Context context, final String pChannel)
	{
		try {
			channel = pChannel;
			TagStore.setTag(context, ReportLogger.getAppKey(context), "ch", pChannel);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "setChannel", ex);
		}
	}
	
	public static String getChannel(Context pContext)
	{
		return channel;
	}

	/**
	 * Returns an empty string when the lookup throws.
	 */
	public static String getM2(Context pContext) {
		try {
			return ReportLogger.getM2(pContext);
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "getM2", ex);
		}
		return "";
	}

	/**
	 * Init runs first. The flag affects only sessions saved afterwards.
	 */
	public static void openActivityDurationTrack(Context pContext, boolean pFlag) {
		try {
			init(pContext);
			activityTrack = pFlag;
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "openActivityDurationTrack", ex);
		}
	}

	/**
	 * True when a survival send date is stored. Any error counts as not sent.
	 */
	private static boolean checkBackgroundDataIsSend(Context pContext) {
		try {
			return SendDateStore.hasDate(pContext,
					SendDateStore.Key.SurvivalSendDate.name());
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "checkBackgroundDataIsSend", ex);
		}
		return false;
	}

	/**
	 * True when the configured survival interval has elapsed since the stored time. Any error
	 * counts as not due.
	 */
	private static boolean checkBackgroundDataInterval(Context pContext) {
		try {
			return SendDateStore.isDue(pContext,
					SendDateStore.Key.SurvivalSendTime.name(),
					ReportConfig.getSurvivalInterval(pContext));
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "checkBackgroundDataInterval", ex);
		}
		return false;
	}

	/**
	 * Registers its own network callback, separate from the one in startListener. The flag is set
	 * only after registration succeeds, so a failed attempt is retried on the next call.
	 */
	public static void listenSurvival(Context pContext) {
		try {
			final Context appContext = ReportConfig.toAppContext(pContext);
			ReportLogger.log("survivalFeedback", "registed="+survivalRegistered);
			if (!survivalRegistered) {
				NetworkMonitor.register(appContext,
						new NetworkMonitor.NetworkCallback() {
							@Override
							public void onConnectivityChanged(
									boolean pNetworkIsAvailable, int pNetworkClass) {
								
								ReportLogger.log("survivalFeedback", "onConnectivityChanged:networkIsAvailable="+pNetworkIsAvailable+",networkClass="+pNetworkClass);
								onNetworkChanged(pNetworkIsAvailable, pNetworkClass);
							}
							
							@Override
							public void onScreenOn(
									boolean pNetworkIsAvailable, int pNetworkClass) {
								
								ReportLogger.log("survivalFeedback", "onScreenOn:networkIsAvailable="+pNetworkIsAvailable+",networkClass="+pNetworkClass);

								onNetworkChanged(pNetworkIsAvailable, pNetworkClass);
							}
							
							private void onNetworkChanged(
									boolean pNetworkIsAvailable, int pNetworkClass) {
								ReportLogger.log("survivalFeedback",
										"当前网络名称：" + pNetworkClass
												+ ",networkIsAvailable:"
												+ pNetworkIsAvailable);
								try {
									// Nothing starts while blocked. In debug mode the service
									// always starts. A network class of -101 starts it if no
									// survival send date is stored. Any other class also requires
									// the interval to be due.
									if (DebugHelper.isBlocked(appContext))
										return;
									if (DebugHelper.isDebugEnabled(appContext)) {
										ReportLogger.log("survivalFeedback",
												"当前开启了调试模式");
										startSurvivalService(appContext);
									} else {
										if (pNetworkClass == -101) {
											if (!checkBackgroundDataIsSend(appContext)) {
												startSurvivalService(appContext);
											}
										} else if (checkBackgroundDataInterval(appContext)
												&& !checkBackgroundDataIsSend(appContext)) {
											startSurvivalService(appContext);
										}
									}
								} catch (Throwable th) {
									ReportLogger.log(TAG, "", th);
								}
							}
							
							@Override
							public void onStateChanged(boolean pIsAvailable,
									int pNetworkName) {
								
							}

						});
				survivalRegistered = true;
			}
		} catch (Throwable ex) {
			ReportLogger.log(TAG, "checkBackgroundDataInterval", ex);
		}
	}

	/**
	 * 将要上传的数据类型。
	 *
	 */
	public static enum DataType {
		Page
	}
	/**
	 * 数据上报等级。
	 *
	 */
	public static enum DataUploadLevel {
		L1, L5, L9
	}

	/**
	 * 抽样计划
	 *
	 */
	public static enum SamplingPlan {
		A, B
	}
}
