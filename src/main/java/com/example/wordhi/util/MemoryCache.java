package com.example.wordhi.util;

/**
 * 图片内存缓存
 */
public class MemoryCache {
}
