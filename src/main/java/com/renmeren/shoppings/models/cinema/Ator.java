package com.renmeren.shoppings.models.cinema;

import java.io.Serializable;

/**
 * A name of the film's "Atores" list, with its position there as the code.
 */
public class Ator implements Serializable {
    private static final long serialVersionUID = 3846251799375218104L;
    private int codigo;
    private String nome;

    public Ator(int codigo, String nome) {
        this.codigo = codigo;
        this.nome = nome;
    }

    public String getNome() {
        return nome;
    }
}
