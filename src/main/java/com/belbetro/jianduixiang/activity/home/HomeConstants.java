/*
 * Declares a final class that has no fields, methods or constructors.
 */
package com.belbetro.jianduixiang.activity.home;

public final class HomeConstants {
}
