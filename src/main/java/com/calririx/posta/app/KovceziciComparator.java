package com.calririx.posta.app;

import java.util.Comparator;

public class KovceziciComparator implements Comparator<Kovcezici> {

    /**
     * Public flag read on every compare, as in PostanskiUredComparator.
     */
    public boolean ByDistance = false;

	@Override
	public int compare(Kovcezici o1, Kovcezici o2) {
        if (ByDistance)
            return o1.getUdaljenost().compareTo(o2.getUdaljenost());
        else
		    return o1.getAdresa().compareTo(o2.getAdresa());
	}

}
