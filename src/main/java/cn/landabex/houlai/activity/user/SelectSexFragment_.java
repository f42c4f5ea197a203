/*
 * Subclass of SelectSexFragment that inflates and keeps its root view. It binds the two gender
 * buttons and the next and back buttons to the parent's fields and handlers. onCreate registers
 * this fragment with its own notifier while that notifier is current, and onViewCreated fires it.
 * onViewChanged then assigns manBut and womanBut, attaches a click listener to each view that
 * exists and calls initView last. builder() creates instances of this subclass carrying the given
 * arguments.
 */
package cn.landabex.houlai.activity.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.landabex.houlai.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SelectSexFragment_
  extends SelectSexFragment
  implements HasViews, OnViewChangedListener
{
  /**
   * The root view from onCreateView until onDestroyView, and null otherwise.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier swap makes the registration in init_ go to this fragment's own notifier. The
    // previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id)
  {
    // Lookups only search the kept root, so they return null before the view exists or after it is
    // destroyed.
    if (this.contentView_ == null)
      return null;
    return this.contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Falls back to inflating the sex layout, without attaching it to the container, when the
    // parent returns no view.
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null)
      this.contentView_ = inflater.inflate(R.layout.fragment_register_select_sex, container, false);
    return this.contentView_;
  }

  @Override
  public void onDestroyView()
  {
    // Cleared before the parent's teardown, so no later lookup reaches the destroyed hierarchy.
    this.contentView_ = null;
    super.onDestroyView();
  }

  private void init_(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged for each new view hierarchy, after the parent's onViewCreated.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static SelectSexFragmentBuilder builder()
  {
    return new SelectSexFragmentBuilder();
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    // A missing button leaves its field null and gets no listener.
    this.manBut = ((Button)hasViews.findViewById(R.id.manImage));
    this.womanBut = ((Button)hasViews.findViewById(R.id.womanImage));
    if (this.womanBut != null)
      this.womanBut.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectSexFragment_.this.onWoManImageClicked(view);
        }
      });
    View nextButton = hasViews.findViewById(R.id.nextButton);
    if (nextButton != null)
      nextButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectSexFragment_.this.onNextButtonClicked(view);
        }
      });
    View backButton = hasViews.findViewById(R.id.backButton);
    if (backButton != null)
      backButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectSexFragment_.this.onBackButtonClicked(view);
        }
      });
    if (this.manBut != null)
      this.manBut.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          SelectSexFragment_.this.onManImageClicked(view);
        }
      });
    // Runs after both fields and all listeners are set, so initView can mark the stored gender's
    // button.
    initView();
  }

  public static class SelectSexFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<SelectSexFragmentBuilder, SelectSexFragment>
  {
    public SelectSexFragment build()
    {
      // Attaches the arguments the builder collected before returning the new fragment.
      SelectSexFragment_ fragment = new SelectSexFragment_();
      fragment.setArguments(args);
      return fragment;
    }
  }
}
