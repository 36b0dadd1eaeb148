/*
 * Background thread that fills gaps in the server's power statistics for a UDP-capable device with
 * a positive version number. Once a second it picks a query date from the last date stored in
 * MacDB and posts it to the server. The handler then takes the returned list of times and asks the
 * device over UDP for each time in turn. It uploads each device reply before moving to the next
 * entry. The static isRun flag gates the loop and is reopened by the callbacks; once day stats
 * catch up, month and year queries run once each, then the thread stops itself.
 */
package com.brirodex.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brirodex.db.MacDB;
import com.brirodex.model.MacData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 实时处理定时器
 */
public class WiringPostTimer extends Thread {
    /**
     * Singleton slot; kill clears it so the next getInstance builds and starts a fresh thread,
     * since a finished Thread cannot be started again.
     */
    private static WiringPostTimer instance;

    /**
     * Gate shared by the polling loop, the HTTP callbacks and the handler: true lets the loop send
     * the next query. It is static and volatile because it is written on other threads and read on
     * this one.
     */
    private static volatile boolean isRun = true;
    /**
     * Loop condition for this instance; only kill clears it, and run exits on its next check.
     */
    private boolean ThreadRun = true;
    /**
     * Times returned by the server for the current query; the head entry is the one being fetched
     * from the device and is removed only after its upload finishes or its UDP query fails twice.
     */
    private List<String> powerList = new ArrayList<String>();
    /**
     * Query date sent to the server; for day queries handler case 1 also writes it back to MacDB.
     */
    private String time = "";
    /**
     * Stage of the query in flight: "1" day, "2" month, "3" year. The handlers read it to pick the
     * UDP command and to tell when the final stage is finished.
     */
    private String statsType = "1";
    private AsyncHttpClient client = null;
    /**
     * Stage counter used when the stored date is current: 0, 1 and 2 send the day, month and year
     * queries in that order, and 3 ends the thread. It is never reset, so each stage runs once per
     * thread.
     */
    private int daycode = 0;
    /**
     * Failed uploads for the current entry; a second failure makes the handler skip the entry.
     */
    private int saveCode = 0;
    /**
     * Failed UDP queries for the current entry; any device reply resets it.
     */
    private int postcode = 0;
    /**
     * Hex form of the last device reply, kept so message 4 can resend it.
     */
    private String data = "";

    private Context context;

    public WiringPostTimer(Context context) {
        this.context = context;
        time = "";
        statsType = "1";
    }

    /**
     * Creates and starts the thread on first use; later calls only reopen the gate so an existing
     * thread may query again.
     */
    public static WiringPostTimer getInstance(Context context) {
        if (instance == null) {
            instance = new WiringPostTimer(context);
            isRun = true;
            instance.start();
        } else {
            isRun = true;
        }
        return instance;
    }

    /**
     * 终止线程
     */
    public void kill() {
        // Clears both flags, then interrupts so a sleep in run ends at once; the
        // InterruptedException reaches run's catch, which calls kill again, and the loop exits.
        isRun = false;
        ThreadRun = false;
        instance = null;
        try {
            this.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询参数request
     */
    @Override
    public void run() {
        // Thread.interrupted also clears the interrupt flag, so an interrupt that arrives outside
        // the sleep still stops the loop here.
        while (ThreadRun && !Thread.interrupted()) {
            try {
                // Without a device in UDP mode the thread stops instead of waiting.
                if (StaticDatas.deviceData != null && StaticDatas.deviceData.isUDP()) {
                    // VER must parse as a positive integer; a non-numeric value throws, and the
                    // catch below turns that into kill.
                    if (StaticDatas.deviceData.getVER() != null && Integer.valueOf(StaticDatas.deviceData.getVER()) > 0) {
                        L.i("isUDP=======>" + StaticDatas.deviceData.isUDP());
                        L.i("isOnline====>" + StaticDatas.deviceData.isOnline());
                        if (isRun) {
                            //创建网络连接客户端
                            if (StaticDatas.client != null) {
                                client = StaticDatas.client;
                            } else {
                                client = new AsyncHttpClient(false, 80, 443);
                            }
                            RequestParams params = new RequestParams();
                            String url = GetURL.getqueryCompensationPowerURL();
                            L.i("getVER===>" + StaticDatas.deviceData.getVER());
                            //获取本地数据库最后保存日期
                            MacDB macdb = new MacDB(context);
                            macdb.open();
                            MacData macData = macdb.getDate();
                            macdb.close();
                            //获取需要查询数据的起始日期
                            if (macData != null) {
                                L.i("本地数据库保存日期==>" + macData.getTime());
                                String macDate = macData.getTime();
                                int getdaysInterval = Tooles.getdaysInterval(macDate);
                                // Example: an interval of 10 caps the query at the date 7 days
                                // back, an interval of 3 queries the day after the stored date,
                                // and 0 or less falls through to the staged queries.
                                if (getdaysInterval > 7) {
                                    //如果保存日期超过7天则获取最后7天的数据
                                    time = Tooles.getOldDate(7);
                                    statsType = "1";
                                } else if (getdaysInterval > 0) {
                                    //查询保存日期一天后的数据
                                    time = Tooles.getOldDate1(macDate, 1);
                                    statsType = "1";
                                } else {
                                    //依次查询日、月、年统计数据
                                    L.i("daycode===>" + daycode);
                                    if (daycode == 0) {
                                        time = Tooles.getdayTime();
                                        statsType = "1";
                                        daycode++;
                                    } else if (daycode == 1) {
                                        time = Tooles.getMonthTime();
                                        statsType = "2";
                                        daycode++;
                                    } else if (daycode == 2) {
                                        time = Tooles.getYearTime();
                                        statsType = "3";
                                        daycode++;
                                    } else {
                                        // All three stages are done, so it stops and returns at
                                        // once instead of sleeping.
                                        kill();
                                        return;
                                    }
                                }
                            } else {
                                L.i("本地数据库保存日期======>无数据");
                                // The table is empty on the first run, so the query starts 7 days
                                // back and that date is stored so later passes have a record to
                                // update.
                                time = Tooles.getOldDate(7);
                                statsType = "1";
                                MacData data = new MacData();
                                data.setTime(time);
                                MacDB db = new MacDB(context);
                                db.open();
                                db.insert(data);
                                db.close();
                            }
                            // Cleared before posting so the one-second loop sends no second query
                            // while this one is pending. The response handlers, or getDatas on an
                            // empty list, set it back to true. Without a user id nothing is
                            // posted and the gate stays open.
                            L.i("7天前日期====>" + Tooles.getOldDate(7));
                            L.i("isRun=========>" + isRun);
                            if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
                                isRun = false;
                                params.put("mac", StaticDatas.deviceData.getLoginId());
                                params.put("statsType", statsType);
                                params.put("time", time);
                                params.put("userId", StaticDatas.userId);
                                // The reply arrives in queryResponse, which fills powerList and
                                // hands over to the handler with message 1.
                                client.post(url, params, queryResponse);
                                L.i("params===>" + params);
                                L.i("url======>" + url);
                                L.i("mac======>" + StaticDatas.deviceData.getLoginId() + "-----isUDP====>" + StaticDatas.deviceData.isUDP());
                                L.i("isOnline=>" + StaticDatas.deviceData.isOnline());
                            }
                        }
                    }
                } else {
                    kill();
                    System.gc();
                }
                // Poll interval; while the gate is closed each pass only checks the device and
                // sleeps.
                Thread.sleep(1000);
            } catch (Exception e) {
                // Any failure in a pass, including the interrupt from kill, ends the thread.
                e.printStackTrace();
                kill();
            }
        }
    }

    /**
     * 查询服务器的缺失电量信息的响应
     */
    private AsyncHttpResponseHandler queryResponse = new AsyncHttpResponseHandler() {

        // Parses the server reply into the list of times to fetch. An empty result reopens the
        // gate, and an empty year-stage result stops the thread. Message 1 is sent in every case,
        // so handler case 1 also runs for empty results.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String str = "";
            try {
                // If decoding fails, the empty string is parsed instead.
                str = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            L.i("------获取电量信息缺失数据====>" + str);
            powerList = AnalyticalTooles.analyticalCPower(str);
            if (powerList == null || powerList.size() <= 0) {
                powerList.clear();
                L.i("====没有数据=重复下一天=======");
                isRun = true;
                if (statsType.equals("3")) {
                    L.i("没有数据了结束");
                    kill();
                }
            }
            handler.sendEmptyMessage(1);
        }

        // Reopens the gate so the loop computes a query on its next pass; in the staged case
        // daycode has already advanced, so the failed stage is not retried.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            isRun = true;
        }
    };

    /**
     * 上传缺失电量信息到服务器的响应
     */
    private AsyncHttpResponseHandler saveResponse = new AsyncHttpResponseHandler() {

        // A "0" result counts as success and moves on with message 3. Otherwise the same data is
        // resent once with message 4. Example: one failure gives saveCode 1 and a resend; a second
        // gives 2, which resets it to 0 and skips the entry.
        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            String str = "";
            try {
                str = new String(responseBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            L.i("------上传电量信息缺失数据====>" + str);
            if (AnalyticalTooles.analyticalResponse1(str).equals("0")) {
                handler.sendEmptyMessage(3);
                saveCode = 0;
            } else {
                saveCode++;
                if (saveCode < 2) {
                    handler.sendEmptyMessage(4);
                } else {
                    saveCode = 0;
                    handler.sendEmptyMessage(3);
                }
            }
        }

        // A transport failure counts the same as a rejected upload.
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            saveCode++;
            if (saveCode < 2) {
                handler.sendEmptyMessage(4);
            } else {
                saveCode = 0;
                handler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * 处理查询结果、设备返回的数据及上传结果
     */
    private Handler handler = new Handler() {

        // The handler is created as a field with no looper argument, so it is bound to the looper
        // of the thread that constructs this object, and every case below runs there, not on the
        // polling thread. Cases: 1 query results, 3 next entry, 4 resend the last reply, 9 device
        // reply, 10 device query failed, 110 delayed retry.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Only day queries advance the stored date, and that is what moves run
                        // from catch-up to the staged queries.
                        if (statsType.equals("1")) {
                            MacData macDate = new MacData();
                            macDate.setTime(time);
                            MacDB macdb = new MacDB(context);
                            macdb.open();
                            macdb.update(macDate);
                            macdb.close();
                        }
                        L.i("powerList=====>" + powerList.size());
                        if (powerList != null && powerList.size() > 0) {
                            L.i("powerList=====>" + String.valueOf(powerList));
                            L.i("getVER===>" + StaticDatas.deviceData.getVER());
                            getDatas();
                        } else {
                            powerList.clear();
                            L.i("====没有数据=重复下一天=======");
                            isRun = true;
                            if (statsType.equals("3")) {
                                // The year stage was the last one, so the gate is closed before
                                // kill so the loop sends nothing more.
                                isRun = false;
                                L.i("没有数据了结束");
                                kill();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    try {
                        // Drops the finished head entry and queries the device for the next one;
                        // on an empty list getDatas reopens the gate instead.
                        if (powerList != null && powerList.size() > 0) {
                            L.i("remove.powerList1===>" + String.valueOf(powerList));
                            powerList.remove(0);
                            L.i("remove.powerList2===>" + String.valueOf(powerList));
                            getDatas();
                            // Runs after getDatas, so an emptied year-stage list ends the thread
                            // even though getDatas has just reopened the gate.
                            if (powerList.size() < 1 && statsType.equals("3")) {
                                L.i("没有数据了结束");
                                kill();
                            }
                        } else {
                            powerList.clear();
                            L.i("====没有数据=重复下一天=======");
                            isRun = true;
                            if (statsType.equals("3")) {
                                isRun = false;
                                L.i("没有数据了结束");
                                kill();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    break;
                case 4:
                    // A reply of 10 hex characters or fewer counts as empty: nothing is uploaded,
                    // the remaining entries are dropped and the gate reopens.
                    if (data.length() > 10) {
                        saveData(data);
                    } else {
                        powerList.clear();
                        L.i("====没有数据=重复下一天=======");
                        isRun = true;
                        if (statsType.equals("3")) {
                            isRun = false;
                            L.i("没有数据了结束");
                            kill();
                        }
                    }
                    break;
                case 9:
                    // The device reply arrives as bytes under "datas" in the message bundle and is
                    // kept in hex form so message 4 can resend it.
                    byte[] datas = msg.getData().getByteArray("datas");
                    data = UDPManager1.bytesToHexFun1(datas);
                    L.i("----UDP--查询成功--->>" + data);
                    postcode = 0;
                    if (data.length() > 10) {
                        saveData(data);
                    } else {
                        powerList.clear();
                        L.i("====没有数据=重复下一天=======");
                        isRun = true;
                        if (statsType.equals("3")) {
                            isRun = false;
                            L.i("没有数据了结束");
                            kill();
                        }
                    }
                    break;
                case 10:
                    L.i("-----------查询失败------------");
                    // The first failure retries the same entry 2 seconds later with message 110;
                    // the second skips it and goes on with the next entry.
                    postcode++;
                    if (postcode < 2) {
                        handler.sendEmptyMessageDelayed(110, 2000);
                    } else {
                        postcode = 0;
                        if (powerList != null && powerList.size() > 0) {
                            L.i("remove.powerList1===>" + String.valueOf(powerList));
                            powerList.remove(0);
                            L.i("remove.powerList2===>" + String.valueOf(powerList));
                            getDatas();
                        } else {
                            powerList.clear();
                            L.i("====没有数据=重复下一天=======");
                            isRun = true;
                        }
                    }
                    break;
                case 110:
                    getDatas();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Sends one UDP statistics query for the head of powerList and passes the handler to the UDP
     * manager for the reply. The stage selects both the command code and the Tooles converter that
     * turns the time string into milliseconds; the value is then cut to whole seconds. On an empty
     * list it only reopens the gate.
     */
    private void getDatas() {
        try {
            L.i("getDatas");
            if (powerList != null && powerList.size() > 0) {
                L.i("powerList===>" + powerList.size());
                UDPManager1 udpManager = UDPManager1.getInstance();
                long TIME;
                if (statsType.equals("3")) {
                    L.i("statsType===>" + statsType);
                    long curr = Long.valueOf(Tooles.getTimeStamp4(powerList.get(0)));
                    // Example: 1,700,000,000,000 ms becomes 1,700,000,000 seconds, which fits in
                    // the int the query takes.
                    TIME = curr / 1000;
                    int verId = 0;
                    if (StaticDatas.deviceData.getVER() != null && Integer.valueOf(StaticDatas.deviceData.getVER()) > 0) {
                        try {
                            verId = Integer.valueOf(StaticDatas.deviceData.getVER());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Year queries need a version above 1016; older devices end the thread
                        // here.
                        if (verId > 1016) {
                            udpManager.getTongjiMsg(0xf4, (int) TIME, handler);
                        } else {
                            kill();
                        }
                    }
                } else if (statsType.equals("2")) {
                    L.i("statsType===>" + statsType);
                    long curr = Long.valueOf(Tooles.getTimeStamp3(powerList.get(0)));
                    TIME = curr / 1000;
                    udpManager.getTongjiMsg(0xf2, (int) TIME, handler);
                } else {
                    L.i("statsType===>" + statsType);
                    L.i("powerList.time=>" + powerList.get(0));
                    long curr = Long.valueOf(Tooles.getTimeStamp1(powerList.get(0)));
                    TIME = curr / 1000;
                    udpManager.getTongjiMsg(0xf1, (int) TIME, handler);
                }
                L.i("powerList===>" + powerList);
                L.i("TIME===>" + TIME);
            } else {
                isRun = true;
                L.i("getDatas====isRun===>" + isRun);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Uploads the hex device reply with the user id, and saveResponse decides whether to move on
     * or resend. Without a user id nothing is posted and no message follows, so processing waits
     * until getInstance reopens the gate.
     */
    private void saveData(String datas) {
        if (StaticDatas.client != null) {
            client = StaticDatas.client;
        } else {
            client = new AsyncHttpClient(false, 80, 443);
        }
        RequestParams params = new RequestParams();
        String url = GetURL.getsaveCompensationPowerURL();
        if (StaticDatas.userId != null && StaticDatas.userId.length() > 0) {
            params.put("userId", StaticDatas.userId);
            params.put("deviceData", datas);
            client.post(url, params, saveResponse);
            L.i("save__params===>" + params);
            L.i("save__url======>" + url);
        }
    }

}
