/*
 * Uploads queued startApp events from a background thread and deletes each one the server
 * confirms. onStartCommand hands StatCore a database helper and starts one worker thread if none
 * is alive. On each pass the worker rereads the table and queues a startApp row through
 * StatCore.send when today's visit is not yet confirmed and the app is in the foreground with the
 * screen on. It then posts the startApp rows through StatCore.offline. A confirmed post deletes
 * its row and stores the row's time through SharePersistent, and isToday checks that time on the
 * next pass.
 */
package com.calrarex.arc.experimental;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;
import java.util.List;

/**
 * Runs in the background until destroyed. Every 30 seconds it re-reads the event table and posts
 * only startApp rows, deleting each one the server answers "ok" to.
 */
public class OffineStatisticService extends Service {
    /**
     * Shared singleton; its database helper is replaced on every start command.
     */
    StatCore statCore = StatCore.getInstance();
    Thread thread;
    protected SharePersistent prefDef;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recreated on every start; the worker reads this field on each pass, so it always uses
        // the newest instance.
        prefDef = new SharePersistent(getApplicationContext());
        //DataBase Instance;
        statCore.setStatDBHelper(new StatDBHelper(getApplicationContext()));

        // Later start commands reuse a live worker, so repeated starts do not add parallel upload
        // loops.
        if (thread == null || !thread.isAlive()) {
            thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // 出错后重新进入循环
                    while (true) {
                        try {
                            while (true) {
                                // The list is read before send runs, so a row queued in this pass
                                // is first uploaded on the next pass.
                                List<StatisticTable> list = new StatDBHelper(
                                        getApplicationContext()).findAll();

                                //不是今天第一次访问，在后台时，锁屏时不上传
                                if (!isToday(prefDef.getVisitTime()) && !SystemInfoUtils
                                        .isBackground(getApplicationContext()) &&
                                        SystemInfoUtils.screenOn(getApplicationContext())) {
                                    boolean isHave = false;
                                    for (StatisticTable s : list) {
                                        // Skips queuing while a startApp row dated today is still
                                        // waiting, so failed uploads do not add a new row every
                                        // pass.
                                        if (s.getType().equals(Event.startApp.name()) && isToday(
                                                Long.parseLong(s.getTime()))) {
                                            isHave = true;
                                            break;
                                        }
                                    }
                                    //没有则存数据库，方便上传事件接口调用
                                    if (!isHave) {
                                        StatCore.getInstance()
                                                .send(Event.startApp.name());
                                    }
                                }

                                for (StatisticTable statisticTable : list) {
                                    if (statisticTable.getType().equals(Event.startApp
                                            .name())) {
                                        StatRequest statRequest = convert(statisticTable);
                                        StatResult statResult = statCore.offline(statRequest);
                                        // A null result means the post failed, so the row stays in
                                        // the table for a later pass.
                                        if (statResult != null && statResult.getStatus().equals("ok")) {
                                            statCore.del(statRequest);
                                            // The row's millisecond string becomes the visit time,
                                            // and isToday on it stops new startApp rows until the
                                            // date changes.
                                            prefDef.setVisitTime(statisticTable.getTime());
                                        }
                                    }
                                }
                                sleep(1000 * 30);
                            }
                        } catch (InterruptedException e) {
                            // onDestroy interrupted the thread: the service is gone.
                            return;
                        } catch (Exception e) {
                            // After any other error the outer loop starts a new pass at once,
                            // without the wait.
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            thread.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Builds the upload body from a table row. The row id is kept so del can remove that same row
     * after a confirmed post, while uid, version and debug are fixed values.
     */
    private StatRequest convert(StatisticTable statisticTable) {
        StatRequest statRequest = new StatRequest();
        statRequest.setUid("0");
        statRequest.setId(statisticTable.getId());
        statRequest.setDeviceId(SystemInfoUtils.getInstance(getApplicationContext()).getDeviceId());
        statRequest.setVersion("0.2");
        statRequest.setDebug(false);
        statRequest.setEvent(statisticTable.getType());
        statRequest.setMac(SystemInfoUtils.getInstance(getApplicationContext()).getMacAddress());
        statRequest.setTime(Long.parseLong(statisticTable.getTime()));
        // Both manifest values default to "0"; a value that is not a number throws
        // NumberFormatException here.
        statRequest.setAd(Integer.parseInt(MetaUtils.getAd(getApplicationContext())));
        statRequest.setCountType(Integer.parseInt(MetaUtils.getCountType(getApplicationContext())));
        SystemInfoUtils.getInstance(getApplicationContext()).getVersionNameArray();
        return statRequest;
    }

    /**
     * Compares year, month and day in the device's default time zone. Example: the -1 that
     * getVisitTime returns when nothing is stored falls in 1969 or 1970, never today, so a
     * startApp row gets queued.
     */
    public static boolean isToday(long time) {
        Calendar pre = Calendar.getInstance();
        pre.setTimeInMillis(time);
        int preYear = pre.get(Calendar.YEAR);
        int preMonth = pre.get(Calendar.MONTH);
        int preDay = pre.get(Calendar.DAY_OF_MONTH);


        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        int nYear = now.get(Calendar.YEAR);
        int nMonth = now.get(Calendar.MONTH);
        int nDay = now.get(Calendar.DAY_OF_MONTH);

        return ((preYear == nYear) && (preMonth == nMonth) && (preDay == nDay));
    }
}
