/*
 * Push receiver that adds nothing to the inherited MeizuPushReceiver behavior.
 */
package com.belbetro.jianduixiang.service;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
