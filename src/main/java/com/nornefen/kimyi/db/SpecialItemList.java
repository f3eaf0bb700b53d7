/*
 * Typed list of SpecialItem rows that SpecialTable fills and writes.
 */
package com.nornefen.kimyi.db;

import java.util.ArrayList;

public class SpecialItemList extends ArrayList<SpecialItem> {}
