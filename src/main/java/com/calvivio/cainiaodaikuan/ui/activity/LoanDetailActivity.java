/*
 * Shows one loan record, passed in as JSON under the "json" extra, and picks one of three status
 * panels from its "type" and "status" fields. initParams parses the extra into loanInfo. initViews
 * fills the name, amount and time rows, then chooses the notice, waiting or accepted panel. In the
 * waiting case the current time is fetched from the server. onRequestSuccess then either reports
 * that nobody took the order within 24 hours or starts a one-second Timer counting down to the
 * 24-hour mark. The timer thread never touches views: it posts hour, minute and second strings to
 * timerHandler, which writes them on the thread that created the activity.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.helper.util.DateTimeUtil;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanDetailActivity extends BaseActivity {

    /**
     * Stays null when there are no extras or the JSON fails to parse; initViews reads it directly,
     * so initParams must have filled it first.
     */
    private JSONObject loanInfo;

    private TextView nameView, moneyView, timeView, blueStatusView, statusView;
    private ImageView statusImage;

    private TextView hourView, minuteView, secondView;

    private Timer countdownTimer;
    private TimerTask countdownTask;

    /**
     * Milliseconds left until the 24-hour mark; set once in onRequestSuccess, then read and
     * decremented only by the timer thread.
     */
    private long time = 0;

    /**
     * Truncates to whole seconds, then carries seconds into minutes and minutes into hours,
     * padding each part to two digits and joining them with a full-width colon. Example: 3,725,000
     * ms gives 3725 s, then 62 min 5 s, then 1 h 2 min, so the result is "01：02：05".
     */
    public String formatCountdown(Long remainTime) {

        long hour = 0, minute = 0, second = 0;

        second = remainTime / 1000;

        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        String second_text, min_text, hour_text;
        second_text = second < 10 ? "0" + second : "" + second;
        min_text = minute < 10 ? "0" + minute : "" + minute;
        hour_text = hour < 10 ? "0" + hour : "" + hour;

        return hour_text + "：" + min_text + "：" + second_text;
    }

    /**
     * Created with no Looper argument, so it delivers on the thread that built the activity, which
     * lets the timer thread update views through it.
     */
    Handler timerHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    hourView.setText(msg.obj + "");
                    break;
                case 1:
                    minuteView.setText(msg.obj + "");
                    break;
                case 2:
                    secondView.setText(msg.obj + "");
                    break;
                // The timer sends what = 3 once time reaches zero and keeps sending it every
                // second, so the display stays at 00:00:00.
                default:
                    hourView.setText("00");
                    minuteView.setText("00");
                    secondView.setText("00");
            }

        }

        ;

    };


    @Override
    protected int getLayoutId() {
        return R.layout.ac_loandetail;
    }

    @Override
    protected void initParams() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            try {
                loanInfo = new JSONObject(extras.getString("json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected void initViews() {
        titleView.setText("贷款记录");
        nameView = (TextView) findViewById(R.id.tv_name);
        moneyView = (TextView) findViewById(R.id.tv_money);
        timeView = (TextView) findViewById(R.id.tv_time);
        blueStatusView = (TextView) findViewById(R.id.tv_blue_statue);
        statusView = (TextView) findViewById(R.id.tv_status);
        statusImage = (ImageView) findViewById(R.id.img_status);

        // optString returns an empty string for a missing key, so a row shows only its label
        // instead of failing.
        nameView.setText("贷款人 : " + loanInfo.optString("name"));
        moneyView.setText("贷款金额 : " + loanInfo.optString("loanAmount"));
        timeView.setText("申请时间 : " + loanInfo.optString("applicationTime"));

        // type 0 selects the notice panel, otherwise status 0 selects the waiting panel, and any
        // other status the accepted panel.
        if (loanInfo.optInt("type") == 0) { // 普通公告记录

            blueStatusView.setText(AppInfo.appName + "为您服务");
            statusImage.setBackgroundResource(R.mipmap.img_con);
            statusView.setText(AppInfo.appName + "是一个帮助您贷款的平台\n\n我们承诺下款前不会收取任何手续费\n\n如有疑问,请加" + AppInfo.appName + "官方微信 : " + AppInfo.weChat);

        } else if (loanInfo.optInt("status") == 0) {// 待接单记录

            // The waiting state is judged against server time, so its text and countdown are set
            // in onRequestSuccess rather than here.
            netClient.request("/getCurrentTime");

        } else {// 接单成功记录

            // An accepted record carries the person serving it under "amaldar0"; their name and
            // account fill the message.
            JSONObject op = loanInfo.optJSONObject("amaldar0");

            blueStatusView.setText("请稍后");

            statusImage.setBackgroundResource(R.mipmap.img_hand);
            statusView.setText(op.optString("name") + " " + op.optString("account") + " 将为您服务\n\n安全提示 : 下款前请勿提交手续费,小心上当\n\n如有疑问,请加" + AppInfo.appName + "官方微信 : " + AppInfo.weChat);

        }


    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    /**
     * Any click routed here closes the screen after the base handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        finish();
    }

    @Override
    public void onRequestSuccess(String action, JSONObject response) throws JSONException {
        super.onRequestSuccess(action, response);

        if (response != null) {

            JSONObject data = response.optJSONObject("data");

            if (data != null) {

                // optLong yields 0 if "currentTime" is absent; the only request this class sends
                // is /getCurrentTime, so every response here is treated as its answer.
                Long currentTime = data.optLong("currentTime");
                String applicationTime = loanInfo.optString("applicationTime");

                // The "yyyy-MM-dd HH:mm:ss" text is turned into a numeric string that is parsed
                // below and compared with currentTime in milliseconds.
                applicationTime = DateTimeUtil.toTimestamp(applicationTime, "yyyy-MM-dd HH:mm:ss");

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, or one day. An application older than that
                // gets the "nobody accepted" panel.
                if (currentTime - Long.parseLong(applicationTime) > (24 * 60 * 60 * 1000)) {//当前时间减去申请时间,得出时间差

                    blueStatusView.setText("暂无人接单");
                    statusImage.setBackgroundResource(R.mipmap.img_noget);
                    statusView.setText("暂无人接单,请耐心等待!\n\n如有疑问,请加" + AppInfo.appName + "官方微信 : " + AppInfo.weChat);

                } else {

                    blueStatusView.setVisibility(View.GONE);
                    statusView.setText("审核中,请稍后\n\n如有疑问,请加" + AppInfo.appName + "官方微信 : " + AppInfo.weChat);
                    statusImage.setBackgroundResource(R.mipmap.img_count);

                    findViewById(R.id.ll_timecount).setVisibility(View.VISIBLE);

                    hourView = (TextView) findViewById(R.id.tv_hour);
                    minuteView = (TextView) findViewById(R.id.tv_min);
                    secondView = (TextView) findViewById(R.id.tv_second);

                    // Minutes and seconds are blanked until the first tick fills them.
                    minuteView.setText("");
                    secondView.setText("");

                    // Remaining time is the application time plus one day minus now. Example:
                    // applied one hour ago gives 86,400,000 - 3,600,000 = 82,800,000, which first
                    // shows as 23：00：00.
                    time = Long.parseLong(applicationTime) + 24 * 60 * 60 * 1000 - currentTime;

                    countdownTimer = new Timer();
                    // Runs on the Timer's own thread and only posts messages.
                    countdownTask = new TimerTask() {
                        @Override
                        public void run() {

                            if (time <= 0) {

                                Message msg = Message.obtain();
                                msg.what = 3;
                                timerHandler.sendMessage(msg);

                            } else {

                                // Splitting on the same full-width colon that formatCountdown
                                // joins with yields hour, minute and second, sent as what 0, 1 and
                                // 2.
                                String[] split = formatCountdown(time).split("：");
                                for (int i = 0; i < split.length; i++) {
                                    Message msg = Message.obtain();
                                    if (i == 0) {
                                        msg.obj = split[0];
                                        msg.what = 0;
                                    }
                                    if (i == 1) {
                                        msg.obj = split[1];
                                        msg.what = 1;
                                    }
                                    if (i == 2) {
                                        msg.obj = split[2];
                                        msg.what = 2;
                                    }

                                    timerHandler.sendMessage(msg);
                                }
                                // Decrementing after sending means the first tick shows the full
                                // remaining time.
                                time -= 1000;
                            }
                        }
                    };
                    // A zero delay makes the first tick run at once; it then repeats every 1000 ms
                    // until onDestroy cancels the timer.
                    countdownTimer.schedule(countdownTask, 0, 1000);

                }

            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks and messages and ends its thread once the
        // screen is gone; while it is only paused the countdown keeps running.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

}
