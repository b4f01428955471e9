package com.ralvivan.support.util;

/**
 * 标记注解
 */
@interface EmptyMarker {}
