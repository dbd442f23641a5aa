/*
 * Keeps an ordered in-memory list of metrics where single inserts replace by title and list
 * inserts replace everything.
 */
package com.syvitor.datastore.dao;

import android.text.TextUtils;

import com.syvitor.datastore.model.Metric;

import java.util.ArrayList;
import java.util.List;

public class MetricsDao {

  private ArrayList<Metric> metrics = new ArrayList<>();

  /**
   * Every stored metric whose non-empty title equals the new title ignoring case is replaced, so
   * duplicates all become the new metric; with no match it is appended.
   */
  public synchronized void create(Metric metric) {
    boolean matchFound = false;
    for (int i = 0; i < metrics.size(); i++) {
      String title = metrics.get(i).getTitle();
      if (!TextUtils.isEmpty(title)) {
        if (title.equalsIgnoreCase(metric.getTitle())) {
          metrics.set(i, metric);
          matchFound = true;
        }
      }
    }
    if (!matchFound) {
      metrics.add(metric);
    }
  }

  public synchronized void create(List<Metric> metrics) {
    this.metrics.clear();
    this.metrics.addAll(metrics);
  }

  /**
   * id is a list index, as in delete.
   */
  public synchronized Metric getMetric(int id) {
    return metrics.get(id);
  }

  public synchronized List<Metric> getMetrics() {
    return metrics;
  }

  public synchronized void delete(int id) {
    metrics.remove(id);
  }
}
