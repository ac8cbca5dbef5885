/*
 * Declares an empty class with no fields, methods or superclass other than Object.
 */
package com.dravenex.kejigongshe.ui;

public class ProjectDetailHeadView {
}
