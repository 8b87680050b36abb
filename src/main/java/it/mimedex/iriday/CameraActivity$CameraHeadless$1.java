/*
 * TypeToken subclass whose getType gives ArrayList<DocumentOption> for Gson in
 * CameraHeadlessFragment.
 */
package it.mimedex.iriday;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import unnamed.DocumentOption;

class CameraActivity$CameraHeadless$1 extends
		TypeToken<ArrayList<DocumentOption>> {
	public CameraActivity$CameraHeadless$1() {}
}
