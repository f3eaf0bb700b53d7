/*
 * Plain record for one tb_spc row; new items default to type 1 and a very large home rank.
 */
package com.nornefen.kimyi.db;

public class SpecialItem
{
    public int id;
    public int aid;
    public int link;
    public int spType;
    public int homeRank;

    public SpecialItem()
    {
    	id = 0;
    	aid = 0;
    	link = 0;
    	spType = 1;
    	homeRank = 99999999;
    }
}
