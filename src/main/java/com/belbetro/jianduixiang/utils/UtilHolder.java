/*
 * Declares an empty final class with no members, which cannot be subclassed.
 */
package com.belbetro.jianduixiang.utils;

public final class UtilHolder {
}
