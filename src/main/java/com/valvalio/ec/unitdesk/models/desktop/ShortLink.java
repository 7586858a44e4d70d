/*
 * Result carrying a long URL string and an integer status.
 */
package com.valvalio.ec.unitdesk.models.desktop;

    public class ShortLink{
	public String longurl;
        public int status;
    }
