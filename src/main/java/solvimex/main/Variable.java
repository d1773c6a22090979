/*
 * Shared static lists holding department names and parent node ids.
 */
package solvimex.main;

import java.util.ArrayList;

public class Variable {

	/**部门名称集合*/
	public static ArrayList<String> departmentName ;
	
	/**父节点id集合*/
	public static ArrayList<String> parentid ;
}
