/*
 * Shows a fixed list of twelve Spanish questions and answers as expandable panels. onCreate builds
 * the list in display order and hands it to the static RecyclerAdapter. The adapter inflates one
 * cell per item through RecyclerHolder.buildFor and, on each bind, collapses the cell, registers
 * its ExpansionLayout in one shared ExpansionLayoutCollection and sets both texts. The back button
 * and nothing else leads out, to Activity_Nav with a cleared task.
 */
package com.eldenia.c2pVenezolano.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.expansionpanel.ExpansionLayout;
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection;
import com.eldenia.c2pVenezolano.Model.QuestionsAns;
import com.eldenia.c2pVenezolano.R;

import java.util.ArrayList;
import java.util.List;

public class Activity_Questions extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ImageButton btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_questions);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the task makes Activity_Nav the root, so Back from there does not
                // return to this list.
                Intent intent = new Intent(Activity_Questions.this, Activity_Nav.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A vertical LinearLayoutManager stacks the panels in the order of the list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each QuestionsAns is built with the question first and the answer second; the adapter
        // reads them back through getQuestions and getAnswers. A "\n" inside an answer starts a
        // new numbered line in the cell.
        final List<QuestionsAns> list = new ArrayList<>();
        list.add(new QuestionsAns("¿Quiénes pueden realizar un pago a través de la aplicación C2P?", "Únicamente las personas naturales que estén afiliadas a la modalidad de pago C2P en su respectiva institución financiera."));
        list.add(new QuestionsAns("¿Qué requisitos necesita el comercio para poder utilizar la aplicación C2P?", "1. Debe estar afiliados a la modalidad C2P en sus respectivas instituciones financieras para poder realizar operaciones.\n" +
                "2. Debe ingresar a la página web de Ubii pagos y llenar la ficha de cliente.\n" +
                "3. Debe descargar la aplicación de la App Store o Play Store (dependiendo de su sistema operativo que utilice)"));
        list.add(new QuestionsAns("¿Con que bancos puedo realizar operaciones financieras?", "Todos los bancos a nivel nacional que trabajan con la red de Suiche 7B."));
        list.add(new QuestionsAns("¿Qué es un token y para qué sirve?", "El token es una clave de aprobación que el consumidor ingresará en la aplicación C2P para poder llevar a cabo la operación; esta clave puede tener un rango de 4 a 8 dígitos dependiendo del banco emisor (banco del consumidor)."));
        list.add(new QuestionsAns("¿Qué puedo hacer con el botón de anulación?", "Es un botón que se encuentra en la aplicación C2P el cual le permite al comercio realizar un reverso manual de una operación ya aprobada siempre y cuando no se haya efectuado un cierre de lote. "));
        list.add(new QuestionsAns("¿Quién pueden realizar anulaciones en la aplicación C2P?", "El usuario supervisor son los únicos que pueden realizar anulaciones."));
        list.add(new QuestionsAns("¿Cuantas operaciones puedo anular en el día?", "Todas las operaciones que desee siempre y cuando no haya realizado un cierre de lote."));
        list.add(new QuestionsAns("¿Quién puede realizar los cierres administrativos?", "El operador o el usuario supervisor tienen autonomía para realizar los cierres administrativos"));
        list.add(new QuestionsAns("¿Qué sucede si el operador o supervisor no ejecutan el cierre administrativo en todo el día?", "Ubii pagos a las 10pm realiza un cierre automático, y envía al usuario Master un correo en detalle de todas las transacciones que ejecutaron en el día."));
        list.add(new QuestionsAns("¿Qué es el usuario Master?", "Es el usuario que se le asigna al representante legal de la empresa, que tendrá la responsabilidad de crear los roles y privilegios de acceso en la aplicación C2P.\n" +
                "1.Los roles (supervisor/ operador) \n" +
                "2.Crear usuarios y contraseña.\n" +
                "3.Crear clave especial."));
        list.add(new QuestionsAns("¿Qué es la clave especial?", "La clave especial es una contraseña de 4 dígitos que sirve para realizar los cierres administrativos y las anulaciones dentro de la aplicación C2P."));
        list.add(new QuestionsAns("¿Para qué sirve el botón de inteligencia de negocio?", "Es un botón que le permite al comercio observar a través de estadísticas:\n" +
                "1.El ticket promedio del comercio. \n" +
                "2.Día en que realiza la mayor facturación.\n" +
                "3.Hora en que realiza mayores ventas. "));

        // The adapter keeps this same list reference and reads it by position on every bind.
        final RecyclerAdapter adapter = new RecyclerAdapter(list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Static, so it holds no reference to the activity; all its data comes from the constructor.
     */
    public static final class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerHolder> {

        private final List<QuestionsAns> list;
        /**
         * One collection for all cells, which lets it coordinate panels across rows.
         */
        private final ExpansionLayoutCollection expansionsCollection = new ExpansionLayoutCollection();

        public RecyclerAdapter(List<QuestionsAns> list){
            // With openOnlyOne set, expanding one registered panel collapses the others, so at
            // most one answer is open at a time.
            this.expansionsCollection.openOnlyOne(true);
            this.list = list;

        }

        @Override
        public RecyclerHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return RecyclerHolder.buildFor(parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerHolder holder, final int position) {
            // bind runs before the texts are set, so a recycled holder that was left open shows
            // its new question collapsed.
            holder.bind(this.list.get(position));

            // Registration happens on each bind, so holders created or reused while scrolling also
            // join the open-only-one group.
            this.expansionsCollection.add(holder.getExpansionLayout());

            holder.txt_question.setText(this.list.get(position).getQuestions());
            holder.txt_answer.setText(this.list.get(position).getAnswers());
        }

        @Override
        public int getItemCount() {
            // Twelve with the list built in onCreate; the adapter never changes the list.
            return this.list.size();
        }

        public static final class RecyclerHolder extends RecyclerView.ViewHolder {

            /**
             * The inflated cell must contain expansionLayout, txt_question and txt_answer, or the
             * casts in the constructor fail.
             */
            private static final int LAYOUT = R.layout.expansion_panel_recycler_cell;
            ExpansionLayout expansionLayout;
            TextView txt_question, txt_answer;

            /**
             * attachToRoot is false because RecyclerView attaches the view itself.
             */
            public static RecyclerHolder buildFor(final ViewGroup parent){
                return new RecyclerHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(LAYOUT, parent, false)
                );
            }

            /**
             * Looks up the three child views once, so binds do not need findViewById.
             */
            public RecyclerHolder(final View to) {
                super(to);
                this.expansionLayout = (ExpansionLayout) to.findViewById(R.id.expansionLayout);
                this.txt_question = (TextView) to.findViewById(R.id.txt_question);
                this.txt_answer = (TextView) to.findViewById(R.id.txt_answer);
            }

            /**
             * The texts are set in onBindViewHolder; this only resets the expansion state.
             */
            public void bind(final Object o) {
                this.expansionLayout.collapse(false); // each cell starts collapsed
            }

            public ExpansionLayout getExpansionLayout() {
                return this.expansionLayout;
            }
        }
    }
}
