/*
 * Marks a field for persistence; TableManager builds its column definition from it and BaseDaoImpl
 * maps values by its name.
 */
package com.belbetro.jianduixiang.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据列：只有带此注解的字段才会存入数据库。
 * name 为列名；length 用于文本列的长度；type 不为空时直接作为列的 SQL 类型，否则按字段类型决定。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    /**
     * Values of 0 or less give TEXT instead of VARCHAR.
     */
    int length() default 0;

    String type() default "";
}
