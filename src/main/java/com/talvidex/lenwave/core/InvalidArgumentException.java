package com.talvidex.lenwave.core;

/**
 * 非法参数异常
 */
public class InvalidArgumentException extends Exception {
}
