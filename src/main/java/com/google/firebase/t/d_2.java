/*
 * Formats a set of g_2 entries as one string: each entry's b() and c() joined by '/', with entries
 * separated by spaces. The injected set is formatted once in the constructor and kept in a, while
 * each a() call appends whatever b.b() holds at that moment, formatted the same way.
 */
package com.google.firebase.t;

import com.google.firebase.components.m;
import com.google.firebase.components.u;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i_2 {
  private final String a;
  private final e_2 b;

  d_2(Set<g_2> set, e_2 registry) {
    a = d(set);
    this.b = registry;
  }

  public static m<i_2> b() {
    return m.c(i_2.class)
        .b(u.k(g_2.class))
        .e(
            container ->
                new d_2(
                    container.c(g_2.class), e_2.a()))
        .c();
  }

  // Joins the two parts of each entry with '/' and separates the entries with spaces.
  private static String d(Set<g_2> set) {
    StringBuilder stringBuilder = new StringBuilder();

    for(Iterator<g_2> iterator = set.iterator(); iterator.hasNext();) {
      g_2 library = iterator.next();
      stringBuilder.append(library.b());
      stringBuilder.append('/');
      stringBuilder.append(library.c());

      if (iterator.hasNext()) {
        stringBuilder.append(' ');
      }
    }
    return stringBuilder.toString();
  }

  @Override
  public String a() {
    // Example: an injected set formatted as "x/1" and a registry holding one entry with parts y
    // and 2 give "x/1 y/2"; an empty registry returns a unchanged.
    if (b.b().isEmpty()) {
      return a;
    } else {
      return a + ' ' + d(b.b());
    }
  }
}
