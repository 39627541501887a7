/*
 * Final class that declares no fields, constructors or methods.
 */
package com.belbetro.jianduixiang.service;

public final class ServiceConstants
{
}
