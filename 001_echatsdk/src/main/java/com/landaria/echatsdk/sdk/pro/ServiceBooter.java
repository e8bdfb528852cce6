/*
 * Starts the SDK's background services in a way chosen by API level, and keeps static state shared
 * between them: the job id in use, whether the core service is bound, whether the foreground
 * notification has been dropped, and a cached debug mode. Each path attaches the init config
 * through putInitConfig. Most paths also write a mode number under "extra_sdk_service_mode", which
 * handleStartCommand reads back through getServiceMode to decide whether to leave foreground. The
 * job helpers nextJobId, getPendingJob and isJobPending all work from jobId, so scheduling and
 * cancelling aim at the same id. Log output goes through logDebug and logWithPriority, both gated
 * by DebugFlags.
 */
package com.landaria.echatsdk.sdk.pro;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.OnePaces;
import com.blankj.utilcode.util.AppUtils;
import com.landaria.echatsdk.core.utils.EChatCoreUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.blankj.utilcode.util.ThrowableUtils;
import com.blankj.utilcode.util.Utils;
import com.landaria.echatsdk.logs.LogManager;
import com.landaria.echatsdk.logs.db.LogAction;
import com.landaria.echatsdk.logs.pub.LogContent;
import com.landaria.echatsdk.service.EChatCancelService;
import com.landaria.echatsdk.service.EChatCoreJobService;
import com.landaria.echatsdk.service.EChatFasionCoreService;
import com.landaria.echatsdk.service.EChatMProcessService;
import com.landaria.echatsdk.service.EChatThirdFastbootService;
import com.landaria.echatsdk.utils.pub.EChatCustoms;
import com.landaria.echatsdk.utils.pub.notification.StaticNotification;

public class ServiceBooter {

    public static final String TAG = "EChat_Service";
    /**
     * Bit mask tested against the service mode in handleStartCommand. Of the modes set here (1, 2,
     * 4, 10), only 1 has this bit.
     */
    public static final int TYPE_INDEX_UNUSED = 1;

    /**
     * Starts at 1. It moves up only when nextJobId finds the id held by another service's job.
     */
    public static int jobId = 1;
    /**
     * Set and cleared by serviceConnection and unbindCoreService. startAndBindService checks it to
     * avoid a second bind.
     */
    public static boolean bound = false;

    /**
     * Becomes true once handleStartCommand has dealt with the foreground state; cycleBoot resets
     * it.
     */
    public static boolean foregroundCancelled = false;
    public static StaticNotification foregroundNotification = null;
    /**
     * Null means not read yet. The boxed Boolean lets initDebugMode read the app debug flag only
     * once.
     */
    public static Boolean debugMode = null;

    public static void initDebugMode() {
        if (debugMode == null) {
            debugMode = AppUtils.isAppDebug();
        }
    }

    /**
     * Three routes: below API 21 a plain started service, 21 to 28 bootCoreService, and 29 and
     * above always the scheduled job.
     */
    public static void bootService(Context context, boolean hideForegroundNotification) {
        logDebug(TAG, "[Service] SDK Initialization successful, boot service");
        if (Build.VERSION.SDK_INT < 21) {
            bootLegacyService(context);
            return;
        }
        if (Build.VERSION.SDK_INT <= 28) {
            bootCoreService(context, hideForegroundNotification);
            return;
        }
        bootJobService(context);
    }

    /**
     * Hiding the foreground notification means using the job instead of the foreground-started
     * service.
     */
    public static void bootCoreService(Context context, boolean hideForegroundNotification) {
        if (hideForegroundNotification) {
            logDebug(TAG, "[Service] init Core Service, first boot job Service");
            bootJobService(context);
        } else {
            logDebug(TAG, "[Service] init Core Service, first boot Fasion Core Service, not UI mode");
            bootFasionCoreService(context);
        }
    }

    @TargetApi(21)
    public static void bootJobService(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        // Avoids scheduling twice while a job with the current jobId is still queued.
        if (isJobPending()) {
            logDebug(TAG, "[Service] boot background Job Service, job is exists");
            return;
        }
        logDebug(TAG, "[Service] boot background Job Service");
        // nextJobId may move jobId forward if another service already owns the current id.
        final JobInfo.Builder builder = new JobInfo.Builder(nextJobId(), new ComponentName(context, EChatCoreJobService.class));
        PersistableBundle extras = new PersistableBundle();
        // The job gets its start time and the init config as JSON, since a PersistableBundle holds
        // only simple types.
        extras.putLong("extra_start_time", SystemClock.elapsedRealtime());
        extras.putString("echat_init_config", GsonUtils.toJson(OnePaces.getConfig()));
        // The job runs no sooner than 500 ms and no later than 5000 ms after scheduling.
        builder.setMinimumLatency(500).setOverrideDeadline(5000).setExtras(extras);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int result = scheduler.schedule(builder.build());
        if (result < 0) {
            logWithPriority(Log.ERROR, TAG, "[Service] fastboot Job Service, job is " + result + " Schedule failed");
        } else {
            logDebug(TAG, "[Service] fastboot Job Service, job start successful ");
        }
    }

    public static void bootFasionCoreService(Context context) {
        final Intent serviceIntent = new Intent(context, EChatFasionCoreService.class);
        // Mode 2 lacks the low bit, so handleStartCommand leaves the foreground notification in
        // place.
        serviceIntent.putExtra("extra_sdk_service_mode", 2);
        putInitConfig(serviceIntent);
        // From API 26 (O) a background start must use startForegroundService. Its exceptions are
        // logged locally and to LogManager and are not rethrown; below O, startService errors
        // propagate to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                context.startForegroundService(serviceIntent);
            } catch (Exception ex) {
                LogUtils.eTag(TAG, "[Service] boot background fasion core service error!", ex);
                LogManager.getInstance().error(LogAction.ANDROID_ERROR, new LogContent("service", "boot", "[Service] boot background fasion core service error! \n" + ThrowableUtils.getFullStackTrace(ex)));
            }
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * Returns without action for a null context, when both services already run, or when the app
     * is not in the foreground. Debug builds also reject a non-Activity context with
     * IllegalArgumentException.
     */
    public static void checkBootDualService(Context context) {
        if (context == null) {
            return;
        }
        initDebugMode();
        if (debugMode && !(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an instance of Activity");
        }
        if (ServiceUtils.isServiceRunning(EChatMProcessService.class) && ServiceUtils.isServiceRunning(EChatFasionCoreService.class)) {
            return;
        }
        if (!AppUtils.isAppForeground()) {
            return;
        }
        bootDualService(context);
    }

    /**
     * Starts only the multi-process service. Failures are logged and not rethrown.
     */
    public static void bootDualService(Context context) {
        final Intent coreServiceIntent = new Intent(context, EChatMProcessService.class);
        putInitConfig(coreServiceIntent);
        try {
            logDebug(TAG, "[Service] boot dual service, from foreground");
            context.startService(coreServiceIntent);
        } catch (Exception ex) {
            LogUtils.eTag(TAG, "[Service] boot dual service error!", ex);
            LogManager.getInstance().error(LogAction.ANDROID_ERROR, new LogContent("service", "boot", "[Service] boot dual service error! \n" + ThrowableUtils.getFullStackTrace(ex)));
        }
    }

    /**
     * Uses mode 1, so handleStartCommand will drop foreground state. Both services are started in
     * one try block, so if the first start throws, the fastboot service is not started.
     */
    public static void bootCoreServiceFromUi(Context context) {
        logDebug(TAG, "SDK UI core service status : " + ServiceUtils.isServiceRunning(EChatFasionCoreService.class));
        if (context == null) {
            return;
        }
        initDebugMode();
        if (debugMode && !(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be an instance of Activity");
        }
        logDebug(TAG, "[Service] open Core Service from EChat UI");
        final Intent coreServiceIntent = new Intent(context, EChatFasionCoreService.class);
        putInitConfig(coreServiceIntent);
        coreServiceIntent.putExtra("extra_sdk_service_mode", 1);
        final Intent fastbootService = new Intent(context, EChatThirdFastbootService.class);
        try {
            context.startService(coreServiceIntent);
            context.startService(fastbootService);
        } catch (Exception ex) {
            LogUtils.eTag(TAG, "[Service] The App is foreground, but boot service error", ex);
            LogManager.getInstance().error(LogAction.ANDROID_ERROR, new LogContent("service", "boot", "[Service] boot dual service error! \n" + ThrowableUtils.getFullStackTrace(ex)));
        }
    }

    /**
     * Mode 1, with no try block, so start errors reach the caller.
     */
    public static void bootLegacyService(Context context) {
        logDebug(TAG, "[Service] init Core Service, Less API 21");
        final Intent serviceIntent = new Intent(context, EChatFasionCoreService.class);
        serviceIntent.putExtra("extra_sdk_service_mode", 1);
        putInitConfig(serviceIntent);
        context.startService(serviceIntent);
    }

    /**
     * The notification is kept in a static field so cycleBoot can cancel it. On API 18 to 24 the
     * cancel service is started, because handleStartCommand skips stopForeground on those
     * versions.
     */
    public static void showForegroundNotification(Service service) {
        if (EChatCustoms.isNeverAutoBootService()) {
            return;
        }
        foregroundNotification = new StaticNotification(service);
        foregroundNotification.show(service);
        logDebug(TAG, "[Service] EChat Core Service is show foreground notification");
        if (Build.VERSION.SDK_INT < 25 && Build.VERSION.SDK_INT >= 18) {
            logDebug(TAG, "EChat Core Service do cancel foreground notification, 4.3 - 7.0");
            service.startService(new Intent(service, EChatCancelService.class));
        }
    }

    /**
     * Stops whichever of the two started services is running, then on API 21 and up cancels the
     * job id that nextJobId gives, which is jobId unless another service has taken it.
     */
    public static void stopAllServices(Context context) {
        if (ServiceUtils.isServiceRunning(EChatFasionCoreService.class)) {
            context.stopService(new Intent(context, EChatFasionCoreService.class));
        }
        if (ServiceUtils.isServiceRunning(EChatMProcessService.class)) {
            context.stopService(new Intent(context, EChatMProcessService.class));
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (ServiceUtils.isServiceRunning(EChatCoreJobService.class) || isJobPending()) {
            final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(nextJobId());
        }
    }

    /**
     * Mode 4 does not trigger a foreground cancel. Binding with the shared serviceConnection is
     * what later sets bound. The background-start exception is matched by class name, so the class
     * is never referenced directly; every failure also goes to EChatCoreUtils.error.
     */
    public static void startAndBindService(Service service) {
        if (bound) {
            return;
        }
        final Intent coreServiceIntent = new Intent(service, EChatFasionCoreService.class);
        coreServiceIntent.putExtra("extra_sdk_service_mode", 4);
        putInitConfig(coreServiceIntent);
        try {
            service.startService(coreServiceIntent);
            service.bindService(coreServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            if (ex.getClass().getName().equals("android.app.BackgroundServiceStartNotAllowedException")) {
                LogManager.getInstance().error(LogAction.ANDROID_ERROR, new LogContent("service", "boot", "[Service] startAndBindService error \n" + ThrowableUtils.getFullStackTrace(ex)));
            }
            EChatCoreUtils.error(TAG, "[Service] startAndBindService error", ex, false);
        }
    }

    /**
     * Worked cases: mode 1 gives 1 & 1 = 1 and cancels once; modes 2, 4 and 10 give 0 and skip.
     * Later starts are skipped once foregroundCancelled is true.
     */
    public static void handleStartCommand(Service service, Intent intent) {
        if (EChatCustoms.isNeverAutoBootService()) {
            return;
        }
        final int model = getServiceMode(intent);
        if ((model & TYPE_INDEX_UNUSED) > 0 && !foregroundCancelled) {
            if (DebugFlags.isDebugEnabled()) {
                logDebug(TAG, "[Service] EChat Core Service startCommand model is NORMAL/BIND_FROM_MAIN_PROCESS, cancel foreground notification");
            }
            // On 18 to 24 the flag is still set, on the basis that the cancel service started in
            // showForegroundNotification handles it.
            if (Build.VERSION.SDK_INT < 25 && Build.VERSION.SDK_INT >= 18) {
                logDebug(TAG, "[Service] EChat Core Service startCommand Android 4.3 - 7.0 other method to cancel");
            } else {
                logDebug(TAG, "[Service] EChat Core Service startCommand from UI / main ui service, cancel foreground notification");
                service.stopForeground(true);
            }
            foregroundCancelled = true;
        }
    }

    /**
     * Foreground state is always reset first. The core service is restarted with mode 10 only when
     * auto boot is allowed, keep-service is on, and the API is 25 (N_MR1) or lower.
     */
    public static void cycleBoot(Service service) {
        foregroundCancelled = false;
        if (foregroundNotification != null) {
            foregroundNotification.cancel(service);
            foregroundNotification = null;
        }
        if (EChatCustoms.isNeverAutoBootService()) {
            return;
        }
        if (!EChatCore.getInstance().isKeepService()) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return;
        }
        final Intent coreServiceIntent = new Intent(service, EChatFasionCoreService.class);
        putInitConfig(coreServiceIntent);
        coreServiceIntent.putExtra("extra_sdk_service_mode", 10);
        try {
            service.startService(coreServiceIntent);
        } catch (Exception ex) {
            LogUtils.eTag(TAG, "[Service] cycleBoot error!", ex);
            LogManager.getInstance().error(LogAction.ANDROID_ERROR, new LogContent("service", "boot", "[Service] cycleBoot error! \n" + ThrowableUtils.getFullStackTrace(ex)));
        }
        logDebug(TAG, "[Service] cycleBoot destroy -> boot me service");
    }

    /**
     * A null intent counts as mode 2, so no foreground cancel happens. A missing key reads as 0
     * through Bundle.getInt.
     */
    public static int getServiceMode(Intent intent) {
        if (intent == null) {
            return 2;
        }
        return intent.getExtras().getInt("extra_sdk_service_mode");
    }

    /**
     * Adds the same config object that the job path sends as JSON.
     */
    public static void putInitConfig(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.putExtra("echat_init_config", OnePaces.getConfig());
    }

    /**
     * From API 24 (N) it asks for the id directly; older levels scan every pending job. It reads
     * jobId as it is and never advances it.
     */
    @RequiresApi(21)
    public static boolean isJobPending() {
        final Context context = Utils.getApp();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE) ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return scheduler.getPendingJob(jobId) != null;
        }
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (info.getId() == jobId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the current id when it is free or owned by the core job service. Otherwise it adds
     * one, wraps Integer.MAX_VALUE to 1 and stores the result. For example, id 1 held by another
     * class gives 2, which is returned without being looked up again.
     */
    @RequiresApi(21)
    public static int nextJobId() {
        int current = jobId;
        final JobInfo pendingJob = getPendingJob(current);
        // 当前的 ID 没有被其他服务使用，直接用了
        if (null == pendingJob || EChatCoreJobService.class.getName().equals(pendingJob.getService().getClassName())) {
            logDebug(TAG, "[Service] getJobId: return -> " + current);
            return current;
        }
        if (current < Integer.MAX_VALUE) {
            current += 1;
        } else {
            current = 1;
        }
        logDebug(TAG, "[Service] getJobId: last -> " + jobId + ", return -> " + current);
        logDebug(TAG, "[Service] getJobId: " + pendingJob.getService().getClassName() + "," + EChatCoreJobService.class.getName() + ", eq " + EChatCoreJobService.class.getName().equals(pendingJob.getService().getClassName()));
        jobId =  current;
        return current;
    }

    /**
     * The parameter hides the static jobId, so the lookup uses only the argument.
     */
    @RequiresApi(21)
    public static JobInfo getPendingJob(int jobId) {
        JobScheduler scheduler = (JobScheduler) Utils.getApp().getSystemService(Context.JOB_SCHEDULER_SERVICE) ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return scheduler.getPendingJob(jobId);
        }
        for (JobInfo info : scheduler.getAllPendingJobs()) {
            if (info.getId() == jobId) {
                return info;
            }
        }
        return null;
    }

    /**
     * With consoleLog set, the caller's tag goes to customLog; otherwise LogUtils always logs
     * under this class's TAG.
     */
    public static void logDebug(String tag, String message) {
        if (DebugFlags.isLogEnabled()) {
            if (DebugFlags.consoleLog) {
                EChatCoreUtils.customLog(tag, message);
            } else {
                LogUtils.iTag(TAG, message);
            }
        }
    }

    public static void logWithPriority(int priority, String tag, String message) {
        if (DebugFlags.isLogEnabled()) {
            if (DebugFlags.consoleLog) {
                EChatCoreUtils.customLog(priority, tag, message);
            } else {
                LogUtils.log(priority, TAG, message);
            }
        }
    }

    /**
     * One shared instance, so the unbind calls pass the same object that startAndBindService
     * bound. A disconnect unbinds and clears bound, which lets the next startAndBindService bind
     * again.
     */
    public static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (DebugFlags.isDebugEnabled()) {
                logInfo(TAG, "[Service] EChat Core Service is connected");
            }
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (DebugFlags.isDebugEnabled()) {
                logInfo(TAG, "[Service] EChat Core Service is disconnected");
            }
            final Context context = Utils.getApp();
            final ServiceConnection connection = ServiceBooter.serviceConnection;
            try {
                context.unbindService(connection);
            } catch (Exception ignore) {
            }
            bound = false;
        }
    };

    public static void logInfo(String tag, String message) {
        logDebug(tag, message);
    }

    /**
     * Unbind errors, such as an unregistered connection, are ignored, and bound is cleared either
     * way.
     */
    public static void unbindCoreService(Context context) {
        final ServiceConnection connection = ServiceBooter.serviceConnection;
        try {
            context.unbindService(connection);
        } catch (Exception ignore) {
        }
        bound = false;
    }

    /**
     * Same error swallowing for a connection the caller supplies; bound is left unchanged.
     */
    public static void unbindConnection(Context context, ServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (Exception ignore) {
        }
    }
}
