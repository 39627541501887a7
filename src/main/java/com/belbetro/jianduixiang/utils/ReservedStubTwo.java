/*
 * Declares an empty final class with no members, state or behavior.
 */
package com.belbetro.jianduixiang.utils;

public final class ReservedStubTwo {
}
