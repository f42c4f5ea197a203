/*
 * Subclass of SelectAgesFragment that keeps its inflated view and binds it to the parent's fields
 * and handlers. onCreate registers this fragment with its own notifier while that notifier is
 * current. onCreateView keeps the root and onViewCreated fires the notifier. onViewChanged then
 * looks up each view, fills mButtons, attaches click listeners and finally calls
 * selectButtonByAge. findViewById searches only the kept root, which onDestroyView clears, and
 * builder() creates instances of this subclass carrying the given arguments.
 */
package cn.landabex.houlai.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.landabex.houlai.R;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectAgesFragment_
  extends SelectAgesFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * The root view between onCreateView and onDestroyView, and null at all other times.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Swapping in this fragment's notifier during onCreate makes the registration in init_ target
    // it. The previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id)
  {
    // Before onCreateView or after onDestroyView there is no root, so every lookup, including
    // those made in onViewChanged, yields null.
    if (this.contentView_ == null)
      return null;
    return this.contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The parent's view is used if it returns one. Otherwise this layout is inflated with
    // attachToRoot false, so the container only supplies layout parameters.
    if (this.contentView_ == null)
      this.contentView_ = inflater.inflate(R.layout.fragment_register_select_ages, container, false);
    return this.contentView_;
  }

  @Override
  public void onDestroyView()
  {
    // Dropping the root releases the old hierarchy from this field and makes findViewById return
    // null until the next onCreateView.
    this.contentView_ = null;
    super.onDestroyView();
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Created before super.onCreate, so the list already exists when view binding fills it.
    this.mButtons = new ArrayList<>();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Binding runs after the parent's onViewCreated, once for every new view hierarchy.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SelectAgesFragmentBuilder builder()
  {
    return new SelectAgesFragmentBuilder();
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // Cleared first so a recreated view holds no buttons from the previous hierarchy. The list is
    // then rebuilt in lookup order, from ib_before_70 through ib_after_95.
    this.mButtons.clear();
    this.mLayoutMain = ((RelativeLayout)hasViews.findViewById(R.id.layoutMain));
    Button before70Button = (Button)hasViews.findViewById(R.id.ib_before_70);
    // A missing id is skipped: that button is neither listed nor given a listener, and the
    // remaining lookups still run.
    if (before70Button != null)
    {
      this.mButtons.add(before70Button);
      before70Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectAgesFragment_.this.onIb_before_70Clicked(view);
        }
      });
    }
    Button after70Button = (Button)hasViews.findViewById(R.id.ib_after_70);
    if (after70Button != null)
    {
      this.mButtons.add(after70Button);
      after70Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectAgesFragment_.this.onIb_after_70Clicked(view);
        }
      });
    }
    Button after80Button = (Button)hasViews.findViewById(R.id.ib_after_80);
    if (after80Button != null)
    {
      this.mButtons.add(after80Button);
      after80Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectAgesFragment_.this.onIb_after_80Clicked(view);
        }
      });
    }
    Button after90Button = (Button)hasViews.findViewById(R.id.ib_after_90);
    if (after90Button != null)
    {
      this.mButtons.add(after90Button);
      after90Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectAgesFragment_.this.onIb_after_90Clicked(view);
        }
      });
    }
    Button after95Button = (Button)hasViews.findViewById(R.id.ib_after_95);
    if (after95Button != null)
    {
      this.mButtons.add(after95Button);
      after95Button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectAgesFragment_.this.onIb_after_95Clicked(view);
        }
      });
    }
    View backButton = hasViews.findViewById(R.id.backButton);
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectAgesFragment_.this.onBackButtonClicked(view);
        }
      });
    // Called last, after every button is listed, so the preselection loop sees all of them.
    selectButtonByAge();
  }

  public static class SelectAgesFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<SelectAgesFragmentBuilder, SelectAgesFragment>
  {
    /**
     * args is the Bundle collected by the FragmentBuilder, and it is attached before the fragment
     * is returned.
     */
    public SelectAgesFragment build()
    {
      SelectAgesFragment_ fragment = new SelectAgesFragment_();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
