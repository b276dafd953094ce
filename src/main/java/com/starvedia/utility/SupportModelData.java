package com.starvedia.utility;

/** A camera model's features; the screens only declare a field of this type. */
public class SupportModelData {
}
