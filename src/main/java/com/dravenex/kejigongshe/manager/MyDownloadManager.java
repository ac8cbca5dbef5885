/*
 * The class body is empty, so only the implicit no-argument constructor exists.
 */
package com.dravenex.kejigongshe.manager;

public class MyDownloadManager {
}
