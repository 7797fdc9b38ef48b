/*
 * Holds one airport record built from a semicolon-split line and renders it as a list label, using
 * the German name when the device locale is Germany.
 */
package com.brilavik.client.utils.android;

import java.util.Locale;

public class ACAirport
{

  private String icao, iata, name, name_de, alt_name, city, city_de;

  public ACAirport(String[] parts)
  {
    // The cases fall through on purpose: an array of n parts fills the first n fields in order, so
    // three parts set name, iata and icao and leave the rest null, while zero or eight and more
    // parts leave every field null.
    switch (parts.length)
    {
      case 7:
        city_de = parts[6];
      case 6:
        city = parts[5];
      case 5:
        alt_name = parts[4];
      case 4:
        name_de = parts[3];
      case 3:
        name = parts[2];
      case 2:
        iata = parts[1];
      case 1:
        icao = parts[0];
        break;
      default:
        break;
    }
  }

  public String getIcao()
  {
    return icao;
  }

  public String getIata()
  {
    return iata;
  }

  public String getName()
  {
    return name;
  }

  public String getName_de()
  {
    return name_de;
  }

  public String getAlt_name()
  {
    return alt_name;
  }

  public String getCity()
  {
    return city;
  }

  public String getCity_de()
  {
    return city_de;
  }

  public void setIcao(String icao)
  {
    this.icao = icao;
  }

  public void setIata(String iata)
  {
    this.iata = iata;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setName_de(String name_de)
  {
    this.name_de = name_de;
  }

  public void setAlt_name(String alt_name)
  {
    this.alt_name = alt_name;
  }

  public void setCity(String city)
  {
    this.city = city;
  }

  public void setCity_de(String city_de)
  {
    this.city_de = city_de;
  }

  @Override
  public String toString()
  {
	  // Falls back to name when name_de is null or empty, and for any locale other than Germany.
	  return Locale.getDefault().equals(Locale.GERMANY) && name_de != null && name_de.length() > 0 ? iata + " - " + name_de : iata + " - " + name;
  }

}
