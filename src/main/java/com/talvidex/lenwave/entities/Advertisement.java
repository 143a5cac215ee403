/*
 * Serializable wrapper holding a public list of advertisement entities, null until assigned.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;
import java.util.List;

public class Advertisement  implements Serializable{
	public List<AdvertisementEntity> Advertisements;
}
