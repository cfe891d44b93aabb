package com.ralvavan.utils.zave;

/**
 * One part of a multi-part issue download (zave archive).
 */
public class ZavePart {
}
