// Stand-in for the image loading library: memory policies. The stand-in keeps no cache, which is
// what NO_CACHE asks.
package com.a.a;

public enum p {
    NO_CACHE
}
