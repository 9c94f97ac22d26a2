/*
 * Empty class with no fields or methods that extends no activity base.
 */
package com.elvelin.yhj.activity;

public class ShopProductsActivity {

}
