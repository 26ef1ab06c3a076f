/*
 * Message codes exchanged between BootService and a registered listener, which receives them as
 * Messages through SendHandleMessagae.
 */
package com.priritra.lunar_notice;

import android.os.Message;

public interface BootServiceCallbackIf {
    /* 消息机制 */
    /* 刷新农历月历 */
    int MSG_FLASH_CALENDAR = 1;
    /* 刷新当前月 */
    int MSG_THIS_MONTH = 2;
    int MSG_YEAR_MONTH = 3;
    /* 显示当日提示信息 */
    int MSG_SHOW_DETAIL = 4;
    /* 定时通知 */
    int MSG_TIMER_NOTICE = 5;
    void SendHandleMessagae(Message msg);
}
