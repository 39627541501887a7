/*
 * Declares an empty final class with no fields or methods.
 */
package com.belbetro.jianduixiang.activity.base;

public final class BaseActivityMarker {
}
