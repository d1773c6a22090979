package solvimex.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import solvimex.emoa.main.R;

public class InnerActivityGroup extends ActivityGroup {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_main);
        LinearLayout innerList=(LinearLayout)findViewById(R.id.listLayout);
        // Emptying the container first makes the child's window its only view.
        innerList.removeAllViews();
        innerList.addView(getLocalActivityManager().startActivity( "todo", new Intent( this, ListActivity.class).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) ).getDecorView() );

    }
}
