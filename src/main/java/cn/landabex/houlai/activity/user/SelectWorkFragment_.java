/*
 * Inflates the work-selection layout when the parent supplies no view, and keeps it in
 * contentView_ so that findViewById searches it. onViewChanged is fired from onViewCreated. init_
 * runs inside onCreate while this instance's notifier is current; it registers the fragment and
 * creates mButtons before any binding.
 */
package cn.landabex.houlai.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.landabex.houlai.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates the layout, fills mButtons, wires the click handlers, and then restores
 * the saved selection.
 */
public final class SelectWorkFragment_
  extends SelectWorkFragment
  implements HasViews, OnViewChangedListener
{
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id)
  {
    // Null before onCreateView and after onDestroyView, so lookups outside the view's lifetime
    // return null instead of throwing.
    if (this.contentView_ == null)
      return null;
    return this.contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The parent's view wins; the layout is inflated only when that is null, and without attaching
    // it to container.
    if (this.contentView_ == null)
      this.contentView_ = inflater.inflate(R.layout.fragment_register_select_work, container, false);
    return this.contentView_;
  }

  @Override
  public void onDestroyView()
  {
    // Cleared before super.onDestroyView, so lookups during teardown already find nothing.
    this.contentView_ = null;
    super.onDestroyView();
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    this.mButtons = new ArrayList<>();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Runs after super.onViewCreated, so the parent's setup is done when the bindings and
    // selectButtonByPersonality run.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // The list order follows the ids; ids missing from the layout are skipped.
    this.mButtons.clear();
    // Example: if life3 is absent, mButtons holds four buttons and index 2 is life4.
    int[] ids = {R.id.life1, R.id.life2, R.id.life3, R.id.life4, R.id.life5};
    for (int id : ids)
    {
      Button button = (Button)hasViews.findViewById(id);
      if (button != null)
      {
        this.mButtons.add(button);
        button.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            SelectWorkFragment_.this.onWorkButtonClicked(view);
          }
        });
      }
    }
    View backButton = hasViews.findViewById(R.id.backButton);
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectWorkFragment_.this.onBackButtonClicked(view);
        }
      });
    // Runs after mButtons is filled and the clicks are set, so it sees the full list.
    selectButtonByPersonality();
  }
}
