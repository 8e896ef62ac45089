/*
 * Orders PostanskiUred objects by udaljenost when ByDistance is true, and otherwise by brojPu
 * compared as text, so 1000 sorts before 21.
 */
package com.calririx.posta.app;

import java.util.Comparator;

public class PostanskiUredComparator implements Comparator<PostanskiUred> {

    public boolean ByDistance = false;

	@Override
	public int compare(PostanskiUred o1, PostanskiUred o2) {
        if (ByDistance)
            return o1.getUdaljenost().compareTo(o2.getUdaljenost());
        else
		    return (o1.getBrojPu()+"").compareTo(o2.getBrojPu()+"");
	}

}
