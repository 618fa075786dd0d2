/*
 * Alarm receiver with all behaviour inherited from AlarmReciever, adding nothing.
 */
package com.talritia.herlock.debug;

import com.talritia.nativejs.module.local_notification.android.AlarmReciever;

public class LocalNotificationReciever extends AlarmReciever {}
