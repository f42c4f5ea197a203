/*
 * Declares a public class with no fields or methods.
 */
package cn.landabex.houlai.common.utils.encrypt;

public class Empty {
}
