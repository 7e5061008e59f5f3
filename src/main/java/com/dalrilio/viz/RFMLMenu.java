/*
 * Keeps two parallel lists, menu text and icon names, filled in order by add, and turns the text
 * list into options menu items whose ids are their list positions.
 */
package com.dalrilio.viz;

import android.view.Menu;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

/**
 * Contains the list of menu items (Strings) that will be displayed on
 * the main pull-down menu.
 *
 */
public class RFMLMenu {
	protected List<String> menuText = new ArrayList<String>();
	protected List<String> menuIcon = new ArrayList<String>();

	public RFMLMenu() {
		
	}
	
	public void add(String text, String icon) {
		menuText.add(text);
		menuIcon.add(icon);
	}
    public boolean createMenu(Menu menu) throws XPathExpressionException {
    	boolean fCreateMenu = false;
        // A single entry is not enough: with zero or one item nothing is added and false is
        // returned, so no menu is shown.
        if ((menuText != null) && (menuText.size() > 1)) {
        	int iItem = 0;
            for (String s : menuText) {
            	// The item id is the index in menuText, so the first item gets id 0, the second id
            	// 1, and a selection handler can map an id straight back to its list entry.
            	menu.add(Menu.NONE, iItem, Menu.NONE, s);
            	iItem++;
            }
			fCreateMenu = true;
        }
        return fCreateMenu;
    }
}
