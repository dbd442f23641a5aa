/*
 * Holds help desk tickets in memory keyed by their getCreatedOn value rather than an id, so
 * getTicket and delete expect that value and a ticket with the same value replaces the earlier
 * one.
 */
package com.syvitor.datastore.dao;

import com.syvitor.datastore.model.HelpDeskTicket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpDeskTicketDao {

  private Map<Integer, HelpDeskTicket> tickets = new HashMap<>();

  public synchronized void create(HelpDeskTicket ticket) {
    tickets.put(ticket.getCreatedOn(), ticket);
  }

  public synchronized void create(List<HelpDeskTicket> ticketList) {
    for (int i = 0; i < ticketList.size(); i++) {
      tickets.put(ticketList.get(i).getCreatedOn(), ticketList.get(i));
    }
  }

  public synchronized HelpDeskTicket getTicket(int id) {
    return tickets.get(id);
  }

  /**
   * Returns a copy in map order.
   */
  public synchronized List<HelpDeskTicket> getTickets() {
    return new ArrayList<>(tickets.values());
  }

  public synchronized void delete(int id) {
    tickets.remove(id);
  }
}
