package com.belbetro.jianduixiang.utils;

/**
 * Declares an empty final class in the utils package with no members.
 */
public final class UtilStubB {}
