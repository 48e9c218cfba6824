/*
 * Holds one game's id, name and year together with the ids of the radios added to it, kept in
 * insertion order; getContainedRadios returns that live list rather than a copy.
 */
package de.ts.grandtheftradio.shared;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Game {

  private String id;
  private String name;
  private int year;
  private List<Long> containedRadios;

  public Game(@NonNull String id, @NonNull String name, int year) {
    this.id = id;
    this.name = name;
    this.year = year;
    containedRadios = new ArrayList<>();
  }

  /**
   * Only the radio's id is stored, and nothing checks for duplicates, so adding the same radio
   * twice records its id twice.
   */
  public void addRadio(Radio radio) {
    containedRadios.add(radio.getId());
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getYear() {
    return year;
  }

  public List<Long> getContainedRadios() {
    return containedRadios;
  }

}
