/*
 * Shows a result image and text, and forwards OK button clicks to the host through
 * OnOkButtonClicked. Values set before the view exists are stored and applied in onViewCreated.
 * While the fragment is visible, the setters also update the views at once.
 */
package com.alvora.vec;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ResultFragment extends Fragment
{
    TextView resultText;
    ImageView resultImage;
    String resultString;
    /**
     * Stays 0 until setResultImage is called.
     */
    int resultResID;
    Button okButton;


    OnOkButtonClicked onOkButtonClicked;
    public interface OnOkButtonClicked
    {
        public void okButtonClicked();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The failed cast is ignored, leaving the callback unassigned for a host that does not
            // implement OnOkButtonClicked.
            onOkButtonClicked = (OnOkButtonClicked) activity;
        }
        catch (Exception e)
        {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_result, container, false);

        resultImage = (ImageView) root.findViewById(R.id.result_image);
        resultText = (TextView) root.findViewById(R.id.result_text);
        okButton = (Button) root.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onOkButtonClicked.okButtonClicked();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        resultImage.setImageResource(resultResID);
        resultText.setText(resultString);
        super.onViewCreated(view, savedInstanceState);
    }

    public void setResultImage(int imageID)
    {
        resultResID = imageID;

        // When the fragment is not visible, only the value is stored, and onViewCreated applies it
        // to the view.
        if(this.isVisible())
            resultImage.setImageResource(resultResID);
    }

    public void setResultText(String text)
    {
        resultString = text;

        // Same rule as setResultImage: the text reaches the view now only while the fragment is
        // visible.
        if(this.isVisible())
            resultText.setText(resultString);
    }
}
