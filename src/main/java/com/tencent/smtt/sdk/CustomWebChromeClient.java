package com.tencent.smtt.sdk;

/**
 * 应用自己的X5 WebChromeClient
 */
public class CustomWebChromeClient extends WebChromeClient {
}
