/*
 * Empty final class with no members.
 */
package com.belbetro.jianduixiang;

public final class Placeholder { }
