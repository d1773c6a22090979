/*
 * Declares a public class with no fields or methods.
 */
package solvimex.Ulit;

public class ObjectToXml {

}
