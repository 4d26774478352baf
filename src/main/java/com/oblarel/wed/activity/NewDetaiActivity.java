/*
 * Declares NewDetaiActivity as an empty class with no members.
 */
package com.oblarel.wed.activity;

public class NewDetaiActivity {

}
