/* Stand-in for Facebook sign-in (Facebook SDK 3): the answer to a Graph request; the stand-in's
 * answers carry nothing beyond what the callback is handed. */
package com.facebook;

public class Response {
}
