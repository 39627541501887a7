/*
 * Names an entity's table; without it TableManager derives the name from the simple class name.
 */
package com.belbetro.jianduixiang.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据表：name 为表名，例如 @Table(name = "t_city")
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
