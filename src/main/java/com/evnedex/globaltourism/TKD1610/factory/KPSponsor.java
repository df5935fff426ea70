/*
 * An empty type with only a no-argument constructor, held in lists by KPSession.
 */
package com.evnedex.globaltourism.TKD1610.factory;

public class KPSponsor {

    public KPSponsor (){};

}
