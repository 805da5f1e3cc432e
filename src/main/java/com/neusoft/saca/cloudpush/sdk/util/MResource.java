/*
 * Finds an Android resource id by reflection on the app's generated R class. It picks the nested
 * class whose name after '$' equals the type, then reads the named static int field. Any lookup
 * failure prints a stack trace and returns 0.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.content.Context;

public class MResource {

	/**
	 * 获取当前应用资源中给定类型的Id <br>
	 * 
	 * @param context
	 *            应用的Context上下文 <br>
	 * @param resType
	 *            资源类型定义 <br>
	 * @param resName
	 *            资源名称
	 * @return <br>
	 *         给定的资源资源名称的ID值
	 */
	public static int getIdByName(Context context, String resType,
			String resName) {
		String pkgName = context.getPackageName();
		int id = 0;
		try {
			Class[] classOfR = Class.forName(pkgName + ".R").getClasses();
			Class clsOfType = null;
			for (int i = 0; i < classOfR.length; i++) {
				// Nested names look like pkg.R$drawable, so index 1 is the type name, such as
				// drawable.
				if (classOfR[i].getName().split("\\$")[1].equals(resType)) {
					clsOfType = classOfR[i];
					break;
				}
			}
			if (clsOfType != null) {

				id = clsOfType.getField(resName).getInt(clsOfType);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}
}
