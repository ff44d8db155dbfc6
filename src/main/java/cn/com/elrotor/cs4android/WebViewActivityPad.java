/*
 * Pad variant of the web view activity; it adds nothing and inherits all its behavior.
 */
package cn.com.elrotor.cs4android;

public class WebViewActivityPad extends WebViewActivity {

}
