// Stand-in for ShareSDK's Platform: only the type the share callbacks receive.
package cn.sharesdk.framework;

public class Platform {
}
