package com.syvitor;

import static com.syvitor.StubServerSession.opened;
import static com.syvitor.StubServerSession.rows;
import static com.syvitor.StubServerSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.ui.MainActivity;
import com.syvitor.ui.ViewEditEventDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The home screen after log-in (its cards, the payroll prompt) and the drawer, against the server's stand-in. */
@RunWith(AppProcessRunner.class)
public class HomeTest {

    @Rule
    public StubServerSession session = new StubServerSession();

    @Test
    public void todaysScheduleShowsTheUsersVisitsOfTodayAndOpensOne() {
        MainActivity home = session.signInToHome("alice", "Field#2026");
        RecyclerView events = home.findViewById(R.id.events_list);
        waitUntil("today's visits", () -> rows(events, R.id.event_title).size() == 2);

        assertEquals(List.of("Maple Street Market", "Harbor Pharmacy"), rows(events, R.id.event_title));
        assertTrue(rows(events, R.id.event_subtitle).get(1).endsWith("Merchandising"));
        events.getChildAt(0).performClick();
        ViewEditEventDetails details = opened(home, ViewEditEventDetails.class);
        Button store = details.findViewById(R.id.storeName);
        waitUntil("the visit's details", () -> store.getText().length() > 0);
        assertEquals("Maple Street Market", store.getText().toString());
        assertTrue(session.server.requests().contains("GET /api/organizations/1/scheduledVisitEntries/701"));
    }
}
