/*
 * Shows a reminder's text and lets the user stop further reminders for the rest of the day. It
 * reads the text and the current flag from the launching intent and binds to BootService. On
 * confirm, it writes the inverted checkbox state into the service's shared config, saves it, and
 * closes.
 */
package com.priritra.lunar_notice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

public class AlertActivity extends AppCompatActivity {

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder hands back the running service object itself, so this screen edits the
            // same config that the timer thread and Notice read.
            bootService = ((BootService.BootBinder)service).getService();
            findViewById(R.id.button_Alert).setEnabled(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    String noticeContent;
    BootService bootService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_alert);

        /* 获取保存的数据 */
        Intent initIntent = getIntent();
        boolean todayContinueNoticeNeed = initIntent.getBooleanExtra("todayContinueNoticeNeed", true);
        noticeContent = initIntent.getStringExtra("noticeContent");

        /* 设置alert start */
        Button button = findViewById(R.id.button_Alert);
        // 服务连上后才可用, 见onServiceConnected
        button.setEnabled(false);
        // The handler dereferences bootService, which stays null until the connection callback
        // above has run.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = findViewById(R.id.checkBox_Alert);
                // Example: if the box is ticked, the flag becomes false and BootService.Notice
                // posts nothing until the timer thread sets it back to true during 01:00–01:04.
                bootService.config.todayContinueNoticeNeed = ! checkBox.isChecked();
                bootService.config.SaveConfig();
                finish();
            }
        });

        /* 设置checkBox start */
        CheckBox checkBox = findViewById(R.id.checkBox_Alert);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        /* 初始化数据 */
        checkBox.setChecked(!todayContinueNoticeNeed);

        /* 修改textView start */
        TextView text = findViewById(R.id.textView_Alert);
        text.setText(noticeContent);

        /* bind bootService */
        Intent intent = new Intent(this, BootService.class);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding lets the service drop this client, and bootService must not be used after this
        // point.
        unbindService(serviceConnection);
        super.onDestroy();
    }
}
